/*
 * Adds getPageSize to the support-library pager adapter; it returns the same value as getPageWidth
 * for the position.
 */
package com.evdeto.jlpay.adapter;

public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    /**
     * 比列
     */
    public float getPageSize(int position) {
        return getPageWidth(position);
    }
}
