package com.evdeto.jlpay.iso8583.entity;

/**
 * Definition of one ISO 8583 field: maximum or fixed length, encoding and length type.
 */
public class ISO8583Entity {

    private int length;
    private PatternType patternType;
    private LengthType lengthType;

    public ISO8583Entity(int length, PatternType patternType, LengthType lengthType) {
        this.length = length;
        this.patternType = patternType;
        this.lengthType = lengthType;
    }

    public int getLength() {
        return length;
    }

    public PatternType getPatternType() {
        return patternType;
    }

    public LengthType getLengthType() {
        return lengthType;
    }
}
