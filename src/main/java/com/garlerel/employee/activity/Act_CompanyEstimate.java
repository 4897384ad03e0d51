/*
 * Shows a company's reviews on three swipeable pages, one each for the 好评, 中评 and 差评 tabs, all
 * built from the jobDetailBean passed in the Intent. onCreate runs a fixed sequence: initData
 * reads the bean and tenantId, initView binds the views and fills in the score and counts,
 * initFragment creates one Frag_CompanyEstimate per tab and wires up the ViewPager, and
 * initTabLine sets the width of the indicator line. Swiping recolours the tab labels and slides
 * the line along with the page offset. Tapping a tab switches the page and snaps the line to that
 * tab's slot.
 */
package com.garlerel.employee.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseFragmentActivity;
import com.garlerel.employee.bean.JobDetailBean;
import com.garlerel.employee.fragment.Frag_CompanyEstimate;
import com.garlerel.employee.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示 公司评价 的页面
 */

public class Act_CompanyEstimate extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Layout params of tabLine, fetched once in initView. onClick changes leftMargin on this
     * object, and the width that initTabLine sets lands on the same params object, so one object
     * carries both values.
     */
    private LinearLayout.LayoutParams lp;

    // tab按钮布局
    View ll_hao;
    View ll_zhong;
    View ll_cha;

    /**
     * Each tab has four labels (name, left, right, count) that are always recoloured together:
     * blue for the selected tab, grayText for the others.
     */
    private TextView tvHao;
    private TextView tvZhong;
    private TextView tvCha;

    private TextView tvHaoLeft;
    private TextView tvHaoRight;
    private TextView tvZhongLeft;
    private TextView tvZhongRight;
    private TextView tvChaLeft;
    private TextView tvChaRight;

    private TextView tvHaoNum;
    private TextView tvZhongNum;
    private TextView tvChaNum;

    // 一条线
    View tabLine;

    ViewPager viewPager;

    // tab一条线的长度
    private int tabLineLength;

    // 保存当前的位置
    int currentIndex;

    /**
     * One page per tab, in pager order 0, 1, 2. The list order below must match the tab positions
     * used in onPageSelected and onClick.
     */
    private Frag_CompanyEstimate fargHao;//好评
    private Frag_CompanyEstimate fargZhong;//中评
    private Frag_CompanyEstimate fargCha;//差评


    JobDetailBean jobDetailBean = null;

    // 从传入的jobDetailBean中取得的tenantId
    private long tenantId;

    // 适配器需要的变量：
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_company_estimate);
        // The order matters. initView reads the jobDetailBean set by initData, initFragment needs
        // viewPager from initView and tenantId from initData, and initTabLine needs tabLine.
        initData();
        initView();
        initFragment();
        initTabLine();
    }

    private void initData() {
        // If the extra or its tenant is missing, tenantId stays 0 and the pages are still created
        // with that value.
        jobDetailBean = (JobDetailBean) getIntent().getSerializableExtra("jobDetailBean");
        if (jobDetailBean != null && jobDetailBean.tenant != null) {
            tenantId = jobDetailBean.tenant.id;
        }
    }

    public void initView() {
        // title
        initTitle("企业评价");
        // 好评
        ll_hao = findViewById(R.id.ll_hao);
        // 中评
        ll_zhong = findViewById(R.id.ll_zhong);

        // 差评
        ll_cha = findViewById(R.id.ll_cha);


        ll_hao.setOnClickListener(this);
        ll_zhong.setOnClickListener(this);
        ll_cha.setOnClickListener(this);


        tvHao = (TextView) findViewById(R.id.tv_hao);
        tvCha = (TextView) findViewById(R.id.tv_cha);
        tvZhong = (TextView) findViewById(R.id.tv_zhong);

        tvHaoLeft = (TextView) findViewById(R.id.tv_hao_left);
        tvHaoRight = (TextView) findViewById(R.id.tv_hao_right);

        tvZhongLeft = (TextView) findViewById(R.id.tv_zhong_left);
        tvZhongRight = (TextView) findViewById(R.id.tv_zhong_right);

        tvChaLeft = (TextView) findViewById(R.id.tv_cha_left);
        tvChaRight = (TextView) findViewById(R.id.tv_cha_right);

        tvHaoNum = (TextView) findViewById(R.id.tv_hao_num);
        tvZhongNum = (TextView) findViewById(R.id.tv_zhong_num);
        tvChaNum = (TextView) findViewById(R.id.tv_cha_num);

        tabLine = findViewById(R.id.tab_line);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 3 covers both neighbours of any page, so all three pages stay alive while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        // 默认选中首页tab
        ll_hao.setSelected(true);

        lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();

        // Without a tenant, the score and count views keep their layout defaults. A null score is
        // skipped. The counts are appended to "" so that setText receives a string.
        if (jobDetailBean != null && jobDetailBean.tenant != null) {
            if (jobDetailBean.tenant.score != null)
                ((TextView) findViewById(R.id.pingfenzhi1)).setText(jobDetailBean.tenant.score);

            ((TextView) findViewById(R.id.tv_hao_num)).setText(jobDetailBean.tenant.positive + "");
            ((TextView) findViewById(R.id.tv_zhong_num)).setText(jobDetailBean.tenant.moderate + "");
            ((TextView) findViewById(R.id.tv_cha_num)).setText(jobDetailBean.tenant.negative + "");
        }

    }

    private void initTabLine() {
        // 获取屏幕的宽度

        tabLineLength = SystemUtil.getScreenWidth(this) / 3;
        // Each tab gets a third of the screen width. A 1080px screen, for example, gives a 360px
        // line, with tab slots starting at 0, 360 and 720.
        ViewGroup.LayoutParams lp = tabLine.getLayoutParams();
        lp.width = tabLineLength;
        tabLine.setLayoutParams(lp);
    }

    private void initFragment() {
        // 128, 129 and 130 are the codes passed to each page along with tenantId. Keep them
        // aligned with the tab order.
        fargHao = new Frag_CompanyEstimate(128,tenantId);
        fargZhong = new Frag_CompanyEstimate(129,tenantId);
        fargCha = new Frag_CompanyEstimate(130,tenantId);

        fragmentList.add(fargHao);
        fragmentList.add(fargZhong);
        fragmentList.add(fargCha);

        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        };

        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Greys all twelve labels first, then turns the selected tab's four labels blue.
                // currentIndex is stored last so that onPageScrolled measures from the newly
                // selected page.
                resetTextView();
                switch (position) {
                    case 0:
                        tvHao.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        tvHaoLeft.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        tvHaoRight.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        tvHaoNum.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        break;
                    case 1:
                        tvZhong.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        tvZhongLeft.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        tvZhongRight.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        tvZhongNum.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        break;
                    case 2:
                        tvCha.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        tvChaLeft.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        tvChaRight.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        tvChaNum.setTextColor(getResources().getColor(R.color.tab_line_blue));
                        break;
                    default:
                        break;
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine
                        .getLayoutParams();

                // 根据滑动偏移量移动tab下方的线
                if (currentIndex == 0 && position == 0) {
                    // Dragging from page 0 toward page 1: with a 360px line, an offset of 0.5
                    // gives a margin of 180.
                    lp.leftMargin = (int) (positionOffset * tabLineLength + currentIndex
                            * tabLineLength);
                } else if (currentIndex == 1 && position == 0) {
                    // Dragging from page 1 back toward page 0 reports position 0. An offset of
                    // 0.25 gives 360 + (0.25 - 1) * 360 = 90, which is the same (position +
                    // offset) * tabLineLength as in the other branches.
                    lp.leftMargin = (int) (currentIndex * tabLineLength + (positionOffset - 1)
                            * tabLineLength);
                } else if (currentIndex == 1 && position == 1) {
                    lp.leftMargin = (int) (currentIndex * tabLineLength + positionOffset
                            * tabLineLength);
                } else if (currentIndex == 2 && position == 1) {
                    // Any pair not listed here, such as currentIndex 0 with position 1, leaves
                    // leftMargin unchanged before the params are reapplied.
                    lp.leftMargin = (int) (currentIndex * tabLineLength + (positionOffset - 1)
                            * tabLineLength);
                }

                tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets all twelve tab labels to grayText, ready for one tab to be recoloured blue.
     */
    private void resetTextView() {
        tvHao.setTextColor(getResources().getColor(R.color.grayText));
        tvHaoLeft.setTextColor(getResources().getColor(R.color.grayText));
        tvHaoRight.setTextColor(getResources().getColor(R.color.grayText));

        tvZhong.setTextColor(getResources().getColor(R.color.grayText));
        tvZhongLeft.setTextColor(getResources().getColor(R.color.grayText));
        tvZhongRight.setTextColor(getResources().getColor(R.color.grayText));

        tvCha.setTextColor(getResources().getColor(R.color.grayText));
        tvChaLeft.setTextColor(getResources().getColor(R.color.grayText));
        tvChaRight.setTextColor(getResources().getColor(R.color.grayText));

        tvHaoNum.setTextColor(getResources().getColor(R.color.grayText));
        tvZhongNum.setTextColor(getResources().getColor(R.color.grayText));
        tvChaNum.setTextColor(getResources().getColor(R.color.grayText));
    }

    @Override
    public void onClick(View v) {
        // When the page changes, setCurrentItem triggers onPageSelected, which handles the
        // recolouring. The margin is snapped here to 0, 1 or 2 line lengths.
        switch (v.getId()) {
            case R.id.ll_hao:
                viewPager.setCurrentItem(0);
                lp.leftMargin = 0;
                break;

            case R.id.ll_zhong:
                viewPager.setCurrentItem(1);
                lp.leftMargin = tabLineLength;
                break;

            case R.id.ll_cha:
                viewPager.setCurrentItem(2);
                lp.leftMargin = tabLineLength * 2;
                break;

            default:
                break;
        }
        tabLine.setLayoutParams(lp);
    }
    /**
     * 初始化标题
     */
    public void initTitle(String titleText){
        // Expects a title_name view in the content layout. Also shows the back arrow, which closes
        // the activity.
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText(titleText);
        // 返回
        initBackButton();
    }
    protected void initBackButton(){
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
