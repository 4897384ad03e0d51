/*
 * Shows my rating score and my counts of positive, moderate and negative reviews above three tabs,
 * which page through three Frag_EvaluationGrade children. onCreateView calls initData, initView,
 * initFragment and initTabLine in that order. The arguments must be read before the counts are
 * shown and before the children get the phone number, and the pager must exist before its adapter
 * is set. A blue line one third of the screen wide marks the current tab: onPageScrolled slides it
 * with the drag, onClick jumps it and onPageSelected recolors the tab labels. The listeners share
 * currentIndex, the last selected page, and lp, the line's layout params.
 */
package com.garlerel.employee.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.util.SystemUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 评价我的：雇主对我的好评/中评/差评，三页 Frag_EvaluationGrade
 */
public class Frag_EvaluateMe extends BaseFragment implements View.OnClickListener {

    /**
     * The tab line's layout params, cached in initView. initTabLine widens this same object, and
     * onClick moves it through leftMargin and reapplies it.
     */
    private LinearLayout.LayoutParams lp;

    // tab按钮布局
    View ll_hao;
    View ll_zhong;
    View ll_cha;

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

    private Frag_EvaluationGrade fargHao;//好评
    private Frag_EvaluationGrade fargZhong;//中评
    private Frag_EvaluationGrade fargCha;//差评

    // 从 Act_EvaluationOfMy 传入的参数
    private String phoneNum;
    /**
     * Score and counts from the arguments. All of them default to 0 when absent.
     */
    private float score;
    private int positive;
    private int moderate;
    private int negative;

    // 适配器需要的变量：
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private FragmentPagerAdapter adapter;
    /**
     * The pages are added through this fragment's child manager, so they belong to this fragment
     * and not to the host activity.
     */
    private FragmentManager mChildFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frag_evaluate_me, container, false);
        initData();
        initView(view);
        initFragment();
        initTabLine();
        return view;
    }

    private void initData() {
        Bundle bundle = getArguments();
        // getArguments() must be non-null. A missing phone number passes null on to all three
        // grade pages.
        phoneNum = bundle.getString("phonenum");
        score = bundle.getFloat("score", 0);
        positive = bundle.getInt("positive", 0);
        moderate = bundle.getInt("moderate", 0);
        negative = bundle.getInt("negative", 0);
    }

    private void initView(View view) {
        // 好评
        ll_hao = view.findViewById(R.id.ll_hao);
        // 中评
        ll_zhong = view.findViewById(R.id.ll_zhong);
        // 差评
        ll_cha = view.findViewById(R.id.ll_cha);

        ll_hao.setOnClickListener(this);
        ll_zhong.setOnClickListener(this);
        ll_cha.setOnClickListener(this);

        tvHao = (TextView) view.findViewById(R.id.tv_hao);
        tvCha = (TextView) view.findViewById(R.id.tv_cha);
        tvZhong = (TextView) view.findViewById(R.id.tv_zhong);

        tvHaoLeft = (TextView) view.findViewById(R.id.tv_hao_left);
        tvHaoRight = (TextView) view.findViewById(R.id.tv_hao_right);

        tvZhongLeft = (TextView) view.findViewById(R.id.tv_zhong_left);
        tvZhongRight = (TextView) view.findViewById(R.id.tv_zhong_right);

        tvChaLeft = (TextView) view.findViewById(R.id.tv_cha_left);
        tvChaRight = (TextView) view.findViewById(R.id.tv_cha_right);

        tvHaoNum = (TextView) view.findViewById(R.id.tv_hao_num);
        tvZhongNum = (TextView) view.findViewById(R.id.tv_zhong_num);
        tvChaNum = (TextView) view.findViewById(R.id.tv_cha_num);

        tabLine = view.findViewById(R.id.tab_line);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs never rebuilds
        // a list.
        viewPager.setOffscreenPageLimit(3);

        // 默认选中首页tab
        ll_hao.setSelected(true);

        // Read after tabLine is found; onClick relies on it being set.
        lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();

        // 我的评分和三种评价的个数
        ((RatingBar) view.findViewById(R.id.bar_score)).setRating(score);
        ((TextView) view.findViewById(R.id.pingfenzhi1)).setText(score + "");
        // Each count is turned into text first, because setText(int) would treat the number as a
        // string resource id.
        tvHaoNum.setText(positive + "");
        tvZhongNum.setText(moderate + "");
        tvChaNum.setText(negative + "");
    }

    /**
     * 初始化引导线长度
     */
    private void initTabLine() {
        // Integer division: a 1080 px screen gives 360 px per tab, and 1081 px also gives 360.
        tabLineLength = SystemUtil.getScreenWidth(getActivity()) / 3;
        ViewGroup.LayoutParams lp = tabLine.getLayoutParams();
        lp.width = tabLineLength;
        tabLine.setLayoutParams(lp);
    }

    /**
     * Each grade page gets its review type and the phone number under separate keys.
     */
    private Frag_EvaluationGrade newGrade(String type) {
        Frag_EvaluationGrade frag = new Frag_EvaluationGrade();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // Frag_EvaluationGrade reads the phone number under the camelCase key.
        bundle.putString("phoneNum", phoneNum);
        frag.setArguments(bundle);
        return frag;
    }

    private void initFragment() {
        fargHao = newGrade("positive");
        fargZhong = newGrade("moderate");
        fargCha = newGrade("negative");

        fragmentList.add(fargHao);
        fragmentList.add(fargZhong);
        fragmentList.add(fargCha);

        mChildFragmentManager = this.getChildFragmentManager();
        adapter = new FragmentPagerAdapter(mChildFragmentManager) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                // The adapter asks for a page only when the child manager holds no fragment for
                // that position. It then hands out the instance built above.
                return fragmentList.get(position);
            }
        };

        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // All twelve labels are turned gray first, so only the selected tab's four labels
                // end up blue.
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
                // Set after recoloring. onPageScrolled compares it with the scroll position to
                // tell which way the drag goes.
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine
                        .getLayoutParams();

                // 根据滑动偏移量移动tab下方的线
                if (currentIndex == 0 && position == 0) {
                    // Dragging from page 0 toward 1. With 360 px tabs and offset 0.5, the margin
                    // is 0.5·360 + 0 = 180.
                    lp.leftMargin = (int) (positionOffset * tabLineLength + currentIndex
                            * tabLineLength);
                } else if (currentIndex == 1 && position == 0) {
                    // Page 1 was selected and the view now sits between pages 0 and 1, moving
                    // back. With offset 0.75 the margin is 360 + (0.75 − 1)·360 = 270.
                    lp.leftMargin = (int) (currentIndex * tabLineLength + (positionOffset - 1)
                            * tabLineLength);
                } else if (currentIndex == 1 && position == 1) {
                    // From page 1 toward 2. With offset 0.25 the margin is 360 + 90 = 450.
                    lp.leftMargin = (int) (currentIndex * tabLineLength + positionOffset
                            * tabLineLength);
                } else if (currentIndex == 2 && position == 1) {
                    // Page 2 was selected and the view moves back toward 1. With offset 0.5 the
                    // margin is 720 − 180 = 540. Any other pair of values leaves the margin as it
                    // was.
                    lp.leftMargin = (int) (currentIndex * tabLineLength + (positionOffset - 1)
                            * tabLineLength);
                }

                // Reapplying the params makes the view lay out again with the new margin.
                tabLine.setLayoutParams(lp);
            }

            // Not used; the interface requires it.
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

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
        switch (v.getId()) {
            case R.id.ll_hao:
                viewPager.setCurrentItem(0);
                // The line moves at once to the tapped tab's slot: 0, one tab width (360 px in the
                // example above) or two widths (720 px). Any scroll callbacks that setCurrentItem
                // triggers write to the same params.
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
        // An id outside the three tabs reapplies the params unchanged.
        tabLine.setLayoutParams(lp);
    }

    @Override
    public void onDetach() {
        try {
            // Same reset of the support Fragment's private child manager as Frag_DarenKubi.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            // The field is private to the support Fragment class, so access has to be forced
            // before it can be written.
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // If this support library has no such field, the trace is printed and detaching goes
            // on.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Both exceptions are caught, so the superclass detach always runs after the reset
        // attempt.
        super.onDetach();
    }
}
