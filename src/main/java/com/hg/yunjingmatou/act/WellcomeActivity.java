/*
 * Shows four full-screen intro pages in a ViewPager, with a dot image that follows the current
 * page, and then opens LoginActivity. The last page can be left by its gggo button or by a fast
 * leftward swipe caught in dispatchTouchEvent. Both paths start LoginActivity and finish this
 * screen.
 */
package com.hg.yunjingmatou.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hg.yunjingmatou.R;
import com.hg.yunjingmatou.base.BaseActivity;

/**
 * 引导页
 */
public class WellcomeActivity extends BaseActivity {
    /**
     * One dot drawable per page; its length also sets the pager's page count, so it must match the
     * length of vs.
     */
    private int[] dians = {R.drawable.dian1, R.drawable.dian2,
            R.drawable.dian3, R.drawable.dian4};
    /**
     * Pages are inflated once in onCreate, and the adapter reuses these same views rather than
     * creating new ones.
     */
    private View[] vs = new View[4];
    private ImageView dian;
    private ViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wellcome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dian = (ImageView) findViewById(R.id.dian);
        vp = (ViewPager) findViewById(R.id.vp);

        vs[0] = View.inflate(this, R.layout.wellcome1, null);
        vs[1] = View.inflate(this, R.layout.wellcome2, null);
        vs[2] = View.inflate(this, R.layout.wellcome3, null);
        vs[3] = View.inflate(this, R.layout.wellcome4, null);

        vp.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return dians.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the prebuilt page view and returns it as the key that isViewFromObject
                // compares by identity.
                container.addView(vs[position]);
                return vs[position];
            }
        });
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swaps the indicator to the drawable for the selected page index.
                dian.setImageResource(dians[position]);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        vs[3].findViewById(R.id.gggo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WellcomeActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * Start x and down time of a touch on the last page; stime keeps the millis cast to int, and
     * the up handler casts the difference back to int.
     */
    int sx, stime;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (vp.getCurrentItem() == vs.length - 1) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                sx = (int) ev.getX();
                stime = (int) System.currentTimeMillis();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // dx is positive for a right-to-left swipe. Example: down at x=500, up at x=300
                // after 150 ms gives dx=200 and v=200*1000/150=1333 px/s, which passes both dx>80
                // and v>1000.
                int dx = (int) (sx - ev.getX());
                int dtime = (int) (System.currentTimeMillis() - stime);
                int v = (dx * 1000) / dtime;
                if (dx > 80 && v > 1000) {
                    startActivity(new Intent(WellcomeActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }
        // The event still goes on to the pager whether or not the swipe started LoginActivity.
        return super.dispatchTouchEvent(ev);
    }
}
