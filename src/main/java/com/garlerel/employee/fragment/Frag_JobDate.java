/*
 * Wraps a CalendarCard in a fragment and sets it up from constructor arguments: a mode number,
 * whether the sure and close buttons are shown, one click listener shared by both, a list passed
 * to setDisableList, and employment dates to preselect. All of these are only read in
 * onCreateView, so they must be set before the view is created; afterwards callers reach the card
 * through getmCalendarCard. With the no-argument constructor neither button gets a listener or is
 * made visible, the mode is 0 and no dates are marked.
 */
package com.garlerel.employee.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wt.calendarcard.CalendarCard;
import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.bean.EmployDate;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class Frag_JobDate extends BaseFragment {
    private CalendarCard mCalendarCard;
    private boolean sureBtnflag = false;
    private boolean closeBtnflag = false;
    private int function = 0;
    private View.OnClickListener clickListener;
    /**
     * Handed to the card's setDisableList when not null.
     */
    private ArrayList<String> enableList;
    /**
     * Dates to preselect; setDates keeps each employDate only up to its first space.
     */
    private List<EmployDate> employDates;

    public Frag_JobDate() {
    }

    public Frag_JobDate(int function, boolean sureBtnflag, boolean closeBtnflag,
                        View.OnClickListener clickListener) {
        this.sureBtnflag = sureBtnflag;
        this.closeBtnflag = closeBtnflag;
        this.clickListener = clickListener;
        this.function = function;
    }

    public Frag_JobDate(int function, boolean sureBtnflag, boolean closeBtnflag,
                        View.OnClickListener clickListener, ArrayList<String> enableList) {
        this.sureBtnflag = sureBtnflag;
        this.closeBtnflag = closeBtnflag;
        this.clickListener = clickListener;
        this.function = function;
        this.enableList = enableList;
    }

    /**
     * This constructor leaves function at 0 and clickListener null, so any button it shows gets a
     * null listener.
     */
    public Frag_JobDate(boolean sureBtnflag, boolean closeBtnflag, List<EmployDate> employDates) {
        this.sureBtnflag = sureBtnflag;
        this.closeBtnflag = closeBtnflag;
        this.employDates = employDates;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_calendar, null);
        mCalendarCard = (CalendarCard) view.findViewById(R.id.calendarCard);
        // setDates needs mCalendarCard, so it runs only after the card is found.
        setDates();
        if (enableList != null)
            mCalendarCard.setDisableList(enableList);
        View sureBtn = (View) view.findViewById(R.id.btn_sure);

        View close_calendar = (View) view.findViewById(R.id.close_calendar);
        if (sureBtnflag) {
            sureBtn.setOnClickListener(clickListener);
            sureBtn.setVisibility(View.VISIBLE);
        }
        if (closeBtnflag) {
            close_calendar.setOnClickListener(clickListener);
            close_calendar.setVisibility(View.VISIBLE);
        }
        mCalendarCard.setMode(function);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.calendar_linear);
        layout.setGravity(Gravity.TOP);
        return view;
    }

    public CalendarCard getmCalendarCard() {
        return mCalendarCard;
    }
    /**
     * Returns true only when at least one date was passed to the card. Each value is cut before
     * its first space, e.g. "day 08:00" keeps "day"; a value with no space makes indexOf return -1
     * and substring throw.
     */
    public boolean setDates(){
        if (employDates!=null&&employDates.size()>0){
            ArrayList<String> dates=new ArrayList<>();
            for (EmployDate ed : employDates) {
                String date=ed.employDate;
                date=date.substring(0, date.indexOf(" "));
                dates.add(date);
                System.out.println("======================================="+date);
            }
            mCalendarCard.setSelectList(dates);
            return true;
        }else{
            return false;
        }
    }

}
