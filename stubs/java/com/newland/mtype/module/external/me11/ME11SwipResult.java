package com.newland.mtype.module.external.me11;

/**
 * Stand-in for the Newland SDK's ME11SwipResult: a magstripe read of the ME11 reader.
 */
public class ME11SwipResult {
}
