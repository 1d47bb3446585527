/*
 * Shows a help guide as a pager of step pages, chosen by the integer extra "HELPMODE": modes 1 and
 * 3 build four pages, mode 2 builds six, and mode 4 only sets the title. initParams reads the mode
 * and fills the parallel Tips and Imgs arrays. callFunc then sets the title and calls addPager,
 * which inflates one layout per step, fills its text and picture from those arrays through
 * setTipsAndImg, and enables the same number of dots. The inner adapter serves the pagers list to
 * the ViewPager, this activity scales pages as they slide, and selecting a page moves the
 * highlighted dot.
 */
package com.evdeto.jlpay.merchantmanager.helpabout;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.adapter.PagerAdapter;
import com.evdeto.jlpay.oapp.TradeTpyeEntity;
import com.evdeto.jlpay.view.ViewPager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function：             帮助中心
 */
public class HelpActivity extends MyBaseActivity implements  ViewPager.OnPageChangeListener,ViewPager.PageTransformer {

    /**
     * Set to this activity in initParams before InitTipsAndImg runs, because that method and the
     * inflaters in addPager read resources through it.
     */
    private Context mContext;
    private ImageView title_backlayout;
    private TextView title_tv;


    /**
     * Pages served by the adapter, by position. addPager replaces this list, and the adapter reads
     * the field on every call, so it always sees the current list.
     */
    private List<View> pagers = new ArrayList<View>();
    private VerticalFragementPagerAdapter mAdapter;
    private ViewPager mViewPager;

    //帮助模式：1 绑定，2 刷卡交易，3 查询，4 客服电话
    private int HELP_MODE = 0;

    /**
     * Parallel to Imgs: entry step-1 holds the text for that step and Imgs holds its drawable id.
     * InitTipsAndImg fills both, and setTipsAndImg reads both.
     */
    private String Tips[] = null;
    private int Imgs[] = null;

    private TextView tips1 = null;
    private TextView tips2 = null;
    private TextView tips3 = null;
    private TextView tips4 = null;
    private TextView tips5 = null;
    private TextView tips6 = null;

    private ImageView img1 = null;
    private ImageView img2 = null;
    private ImageView img3 = null;
    private ImageView img4 = null;
    private ImageView img5 = null;
    private ImageView img6 = null;

    //底部小点图片
    private ImageView[] points = null;
    //记录当前选中位置
    private int currentIndex = 0;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_helpv2);
    }

    @Override
    public void initUI() {
        title_tv = (TextView) findViewById(R.id.titlelayout_title);
        title_backlayout = (ImageView) findViewById(R.id.titlelayout_back);
        mViewPager = (ViewPager) findViewById(R.id.myViewpager);
    }

    @Override
    public void registerEvent() {
        title_backlayout.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        // Every page's scale is computed in transformPage below.
        mViewPager.setPageTransformer(false, this);
    }

    @Override
    public void initParams() {
        mContext = this;
        // A missing extra gives 0, which matches no case in InitTipsAndImg or callFunc, so the
        // arrays stay null, no pages are built and the title is unchanged.
        HELP_MODE = getIntent().getIntExtra("HELPMODE", 0);
        InitTipsAndImg(HELP_MODE);
    }

    /**
     * Needs title_tv from initUI and HELP_MODE and the arrays from initParams. Mode 4 and any
     * unknown value leave pagers empty, so the pager shows nothing. The adapter is created after
     * addPager, so its first count already reflects the built pages.
     */
    @Override
    public void callFunc() {
        switch (HELP_MODE) {
            case 1:
                title_tv.setText(R.string.help_about_bind_text_title);
                addPager(HELP_MODE);
                break;

            case 2:
                title_tv.setText(R.string.help_about_swipingtrade_text_title);
                addPager(HELP_MODE);
                break;
            case 3:
                title_tv.setText(R.string.help_about_query_text_title);
                addPager(HELP_MODE);
                break;
            case 4:
                title_tv.setText(R.string.help_about_service_text_title);
                break;
            default:
                break;
        }
        mAdapter = new VerticalFragementPagerAdapter();
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A repeat count of 0 reacts only to the first event of a held key, and returning true
        // consumes it, so super's back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
        {
            Utils.closeActivity(HelpActivity.this,0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.titlelayout_back:
                Utils.closeActivity(HelpActivity.this,0);
                break;
            default:
                break;
        }

    }

    //ViewPager的适配器
    private class VerticalFragementPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view itself is both added and returned as the page key, which is why
            // isViewFromObject can compare by identity. The same view is reused each time its
            // position comes back after destroyItem removes it.
            container.addView(pagers.get(position));
            return pagers.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    //找到几个Viewpager
    private void addPager(int mode) {
        // A fresh list on each call, so pages from an earlier call are not carried over.
        pagers = new ArrayList<View>();
        LinearLayout viewone = null;
        LinearLayout viewtwo = null;
        LinearLayout viewthree = null;
        LinearLayout viewfour = null;
        LinearLayout viewfive = null;
        LinearLayout viewsix = null;


        // Modes 1 and 3 use the same four step layouts and differ only in the text and images
        // InitTipsAndImg loaded; mode 2 adds steps 5 and 6. Each step number passed on matches its
        // layout, so setTipsAndImg looks up ids that exist in that layout.
        switch (mode) {
            case 2:
                viewone = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step1, null);
                setTipsAndImg(viewone, tips1, img1, 1);
                viewtwo = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step2, null);
                setTipsAndImg(viewtwo, tips2, img2, 2);
                viewthree = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step3, null);
                setTipsAndImg(viewthree, tips3, img3, 3);
                viewfour = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step4, null);
                setTipsAndImg(viewfour, tips4, img4, 4);
                viewfive = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step5, null);
                setTipsAndImg(viewfive, tips5, img5, 5);
                viewsix = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step6, null);
                setTipsAndImg(viewsix, tips6, img6, 6);
                pagers.add(viewone);
                pagers.add(viewtwo);
                pagers.add(viewthree);
                pagers.add(viewfour);
                pagers.add(viewfive);
                pagers.add(viewsix);
                // The dot count equals the page count, so showPoint can use a page position
                // directly as a dot index.
                initPoint(6);
                break;
            case 1:

                viewone = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step1, null);
                setTipsAndImg(viewone, tips1, img1, 1);
                viewtwo = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step2, null);
                setTipsAndImg(viewtwo, tips2, img2, 2);
                viewthree = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step3, null);
                setTipsAndImg(viewthree, tips3, img3, 3);
                viewfour = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step4, null);
                setTipsAndImg(viewfour, tips4, img4, 4);
                pagers.add(viewone);
                pagers.add(viewtwo);
                pagers.add(viewthree);
                pagers.add(viewfour);
                initPoint(4);
                break;
            case 3:
                viewone = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step1, null);
                setTipsAndImg(viewone, tips1, img1, 1);
                viewtwo = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step2, null);
                setTipsAndImg(viewtwo, tips2, img2, 2);
                viewthree = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step3, null);
                setTipsAndImg(viewthree, tips3, img3, 3);
                viewfour = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.step4, null);
                setTipsAndImg(viewfour, tips4, img4, 4);
                pagers.add(viewone);
                pagers.add(viewtwo);
                pagers.add(viewthree);
                pagers.add(viewfour);
                initPoint(4);
                break;

            default:
                break;
        }


    }

    //初始化底部小点
    private void initPoint(int count) {
        // The ll container must hold at least count ImageView children. The first count are shown
        // and enabled, and any later children are left as they are.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
        // Called from callFunc, where currentIndex is still 0, so the first dot starts selected. A
        // disabled dot marks the selected page.
        points = new ImageView[count];
        //循环取得小点图片
        for (int i = 0; i < count; i++) {
            //得到一个LinearLayout下面的每一个子元素
            points[i] = (ImageView) linearLayout.getChildAt(i);
            //默认都设为未选中状态
            points[i].setVisibility(View.VISIBLE);
            points[i].setEnabled(true);
            //设置位置tag，方便取出与当前位置对应
            points[i].setTag(Integer.valueOf(i));
        }
        //当前位置设为选中状态
        points[currentIndex].setEnabled(false);
    }

    /**
     * 设置当前的小点的位置
     */
    private void showPoint(int position) {
        // Disables only the dot at position and enables all others. For example, with 6 dots and
        // position 2, dot 2 is disabled and dots 0, 1, 3, 4 and 5 are enabled. A position outside
        // the range leaves every dot enabled.
        int max = points.length;
        for (int i = 0; i < max; i++) {
            if (i == position)
                points[i].setEnabled(false);
            else
                points[i].setEnabled(true);
        }
    }

    private void InitTipsAndImg(int mode) {

        // Cleared first, so a mode without a case, such as 4, leaves both null instead of keeping
        // values from an earlier call.
        Imgs = null;
        Tips = null;

        switch (mode) {
            case 2:
                Tips = new String[]{
                        mContext.getResources().getString(R.string.swipingtrade_tips1_text),
                        mContext.getResources().getString(R.string.swipingtrade_tips2_text),
                        mContext.getResources().getString(R.string.swipingtrade_tips3_text),
                        mContext.getResources().getString(R.string.swipingtrade_tips4_text),
                        mContext.getResources().getString(R.string.swipingtrade_tips5_text),
                        mContext.getResources().getString(R.string.swipingtrade_tips6_text)};
                // AppType 0 takes the plain image set. Any other value swaps only steps 1 to 4 for
                // the _oapp drawables and keeps the same step 5 and step 6 images.
                if(TradeTpyeEntity.AppType==0)
                {
                    Imgs = new int[]{
                            R.drawable.swiptrade_step1,
                            R.drawable.swiptrade_step2,
                            R.drawable.swiptrade_step3,
                            R.drawable.swiptrade_step4,
                            R.drawable.swiptrade_step5,
                            R.drawable.swiptrade_step6
                    };
                }
                else
                {
                    Imgs = new int[]{
                            R.drawable.swiptrade_step1_oapp,
                            R.drawable.swiptrade_step2_oapp,
                            R.drawable.swiptrade_step3_oapp,
                            R.drawable.swiptrade_step4_oapp,
                            R.drawable.swiptrade_step5,
                            R.drawable.swiptrade_step6
                    };
                }

                break;
            case 1:
                Tips = new String[]{
                        mContext.getResources().getString(R.string.bind_tips1_text),
                        mContext.getResources().getString(R.string.bind_tips2_text),
                        mContext.getResources().getString(R.string.bind_tips3_text),
                        mContext.getResources().getString(R.string.bind_tips4_text)
                };
                Imgs = new int[]{
                        R.drawable.bind_step1,
                        R.drawable.bind_step2,
                        R.drawable.bind_step3,
                        R.drawable.bind_step4
                };
                break;
            case 3:

                Tips = new String[]{
                        mContext.getResources().getString(R.string.query_tips1_text),
                        mContext.getResources().getString(R.string.query_tips2_text),
                        mContext.getResources().getString(R.string.query_tips3_text),
                        mContext.getResources().getString(R.string.query_tips4_text)
                };
                Imgs = new int[]{
                        R.drawable.query_step1,
                        R.drawable.query_step2,
                        R.drawable.query_step3,
                        R.drawable.query_step4,
                };


                break;

        }
        Utils.LogShow("Tips and Imgs \u521d\u59cb\u5316", "\u521d\u59cb\u5316\u5b8c\u6210");
    }

    /**
     * Looks up the tip and image views in layout by the ids for step 1 to 6 and fills them from
     * index step-1, so step 3 reads Tips[2] and Imgs[2]. If a view is not found, it is logged and
     * skipped instead of being filled.
     */
    private void setTipsAndImg(View layout, TextView tipTv, ImageView imgTv, int step) {
        switch (step) {
            case 1:
                tipTv = (TextView) layout.findViewById(R.id.step1_tips);
                imgTv = (ImageView) layout.findViewById(R.id.step1_img);
                break;
            case 2:
                tipTv = (TextView) layout.findViewById(R.id.step2_tips);
                imgTv = (ImageView) layout.findViewById(R.id.step2_img);
                break;
            case 3:
                tipTv = (TextView) layout.findViewById(R.id.step3_tips);
                imgTv = (ImageView) layout.findViewById(R.id.step3_img);
                break;
            case 4:
                tipTv = (TextView) layout.findViewById(R.id.step4_tips);
                imgTv = (ImageView) layout.findViewById(R.id.step4_img);
                break;
            case 5:
                tipTv = (TextView) layout.findViewById(R.id.step5_tips);
                imgTv = (ImageView) layout.findViewById(R.id.step5_img);
                break;
            case 6:
                tipTv = (TextView) layout.findViewById(R.id.step6_tips);
                imgTv = (ImageView) layout.findViewById(R.id.step6_img);
                break;
        }
        if (tipTv != null) {
            tipTv.setText(Tips[step-1] + "");
        } else {
            Utils.LogShow("tipTv", "tipTv \u4e3a\u7a7a");
        }
        if (imgTv != null) {
            // Decodes the drawable into a Bitmap through Utils.readBitMap instead of setting the
            // resource id on the view.
            imgTv.setImageBitmap(Utils.readBitMap(mContext, Imgs[step-1]));
        } else {
            Utils.LogShow("imgTv", "imgTv \u4e3a\u7a7a");
        }
    }

    @Override
    public void transformPage(View view, float position) {

        // Scale is 0.5 + | |p| - 1 | / 2: the centred page (p = 0) gets 1.0, halfway out (p =
        // ±0.5) gets 0.75 and one page away (p = ±1) gets 0.5. Past that it grows again, reaching
        // 1.0 at p = ±2.
        float pageWidth = 0.5f + Math.abs(Math.abs(position) - 1) / 2;
        float pageHeigh = 0.5f + Math.abs(Math.abs(position) - 1) / 2;

        view.setScaleX(pageWidth);
        view.setScaleY(pageHeigh);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Records the page the current scroll is based on. The dots themselves are updated only in
        // onPageSelected.
        currentIndex = position;
    }

    @Override
    public void onPageSelected(int position) {
        //改变小点的状态
        showPoint(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
