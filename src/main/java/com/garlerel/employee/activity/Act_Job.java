/*
 * Hosts the job list screen: a list fragment with four filter panels (type, date, area, sort) that
 * slide over it, plus a full-screen keyword search dialog. Tapping a filter tab goes through
 * onClick, which first calls initClick to hide whichever panel is open and then calls the matching
 * clickX method to show or reuse that tab's fragment; lastView and lastFrag record the open panel
 * between taps. The search dialog, the date panel's confirm button and the clear-search button all
 * write into the list fragment's JobSearchBean and then call notifySelChange to reload. Search
 * history lives in the "spfconfig" preferences as one comma-separated string.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wt.calendarcard.CalendarCard;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseFragmentActivity;
import com.garlerel.employee.bean.JobSearchBean;
import com.garlerel.employee.fragment.Frag_JobArea;
import com.garlerel.employee.fragment.Frag_JobDate;
import com.garlerel.employee.fragment.Frag_JobList;
import com.garlerel.employee.fragment.Frag_JobSort;
import com.garlerel.employee.fragment.Frag_JobType;
import com.garlerel.employee.util.DateUtil;
import com.garlerel.employee.util.SystemUtil;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class Act_Job extends BaseFragmentActivity implements OnClickListener {
	 
    private View normalHead;// 正常的头
    private View searchHead;// 输入搜索的头 
    private TextView inputHead;// 输入搜索时,头上的搜索框
    private FragmentManager fragmentManager;
    /**
     * Together with lastView this records the open panel: lastView non-null means the last tab tap
     * opened lastFrag.
     */
    private Fragment lastFrag;// 上一次显示的
    private View lastView;// 上一次的选择的view

    private View click_type;// 类型,所在父布局容器
    private View click_date;// 日期,所在父布局容器
    private View click_area;// 地域,所在父布局容器
    private View click_sort;// 排序,所在父布局容器

    private Frag_JobList frag_JobList;
    private Frag_JobType frag_JobType;
    private Frag_JobDate frag_JobDate;
    private Frag_JobArea frag_JobArea;
    private Frag_JobSort frag_JobSort;
 
    /**
     * An empty string means no keyword filter; the search dialog's dismiss uses it to choose which
     * header to show.
     */
    private String titleSearch = "";// 点击搜索框后,用户输入数据 
    private long cityId;// 当前城市id  
    private long sortCityId;// 排序面板上次检查的城市id
    /**
     * Visible only while calenderSure has applied a non-empty date selection.
     */
    private View dateSeleted;
    /**
     * True only on the first launch, before the flag below is written; it is also passed to the
     * list fragment as "isshow".
     */
    boolean isShow;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);   
        // The flag is set to false before the guide is shown, so the guide appears once per
        // install even if the screen closes with the dialog still open.
        isShow = getSharedPreferences("spfconfig", MODE_PRIVATE).getBoolean("jobGuide", true);
        if(isShow){
        	 getSharedPreferences("spfconfig", MODE_PRIVATE).edit().putBoolean("jobGuide", false).apply(); 
	         final Dialog alertDialog=new Dialog(this, R.style.dialog4style);
	         View rootView=LayoutInflater.from(this).inflate(R.layout.act_page_guide, null);
	         rootView.findViewById(R.id.root).setBackgroundResource(R.drawable.gy_bz8);
	         rootView.findViewById(R.id.root).setOnClickListener(new OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View arg0) {
	 				alertDialog.dismiss();
	 			}
	 		});   
	         alertDialog.setCanceledOnTouchOutside(false); 
	         alertDialog.setContentView(rootView);  
	         Window dialogWindow = alertDialog.getWindow(); 
	 		WindowManager.LayoutParams lp = dialogWindow.getAttributes();   
	 		// Screen-sized, so the guide image covers the whole display; tapping anywhere on it
	 		// closes it.
	 		lp.width = SystemUtil.getScreenWidth(this);         
	 		lp.height = SystemUtil.getScreenHeight(this); 
	 		dialogWindow.setAttributes(lp);   
	 		dialogWindow.setWindowAnimations(R.style.dialog_left_right); 
	         alertDialog.show(); 
        }
        
		setContentView(R.layout.act_jobtypelist);
		ProjectApplaction.getInstance().addActivity(this); 
		initView();   
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
 
	@Override
	protected void onPause() { 
		super.onPause();
	} 

	private void initView() {   
        normalHead = findViewById(R.id.normalHead);
        searchHead = findViewById(R.id.searchHead);

        inputHead = (TextView) findViewById(R.id.input_search);
        inputHead.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this); 
 
		findViewById(R.id.title_clear_input).setOnClickListener(this);

        findViewById(R.id.img_back).setOnClickListener(this); 
        TextView title_name = (TextView) findViewById(R.id.title_name);
        ImageView img_right = (ImageView) findViewById(R.id.img_right);   
        dateSeleted = findViewById(R.id.dateSeleted);
        dateSeleted.setVisibility(View.GONE);
          
        title_name.setText("职位"); 
        img_right.setVisibility(View.VISIBLE);  
        img_right.setImageResource(R.drawable.new_search_icon_up); 
        img_right.setOnClickListener(this);

        // This is the city seen when the screen opened. clickArea compares it, and clickSort its
        // own copy, with the stored value to decide whether to reload.
        cityId = getSharedPreferences("spfconfig", MODE_PRIVATE).getLong("cityId", 0L);
        // Both copies start equal, so neither panel reloads on its first reuse unless the stored
        // city changes while this screen is open.
        sortCityId = cityId;

        click_area = findViewById(R.id.click_area);
        click_sort = findViewById(R.id.click_sort);
        click_date = findViewById(R.id.click_date);
        click_type = findViewById(R.id.click_type);

        click_area.setOnClickListener(this);
        click_date.setOnClickListener(this);
        click_sort.setOnClickListener(this);
        click_type.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        showJob();
    } 

    private void showJob() {
        // Looking the list up by tag reuses the instance the fragment manager restores after
        // recreation instead of adding a second copy to job_container.
        frag_JobList = (Frag_JobList) fragmentManager.findFragmentByTag(Frag_JobList.class.getSimpleName());
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (frag_JobList != null) {
            fragmentTransaction.show(frag_JobList);
        } else {
            frag_JobList = new Frag_JobList();
            Bundle bundle = new Bundle();   
            // Only a newly created list receives the first-launch flag; a restored one keeps its
            // earlier arguments.
            bundle.putBoolean("isshow", isShow);   
            frag_JobList.setArguments(bundle);
            fragmentTransaction.add(R.id.job_container, frag_JobList, Frag_JobList.class.getSimpleName());
        }   
        fragmentTransaction.commit();
    } 

    public void clickArea(View v) { 
        // Toggle: onClick has already run initClick, which hid this panel if it was open. Clearing
        // lastView here leaves every panel closed, so tapping area twice opens it and then closes
        // it.
        if (v.equals(lastView)) {
            lastView = null;
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            click_area.setSelected(true);
            frag_JobArea = (Frag_JobArea) fragmentManager.findFragmentByTag(Frag_JobArea.class.getSimpleName());
            if (frag_JobArea != null) { 
                // Reloads areas only when the stored city changed since the last check. cityId is
                // used only here; clickSort keeps its own copy in sortCityId.
                long currentCityId = getSharedPreferences("spfconfig", 0).getLong("cityId", 0);
                if (cityId != currentCityId) {
                    frag_JobArea.initData();
                    cityId = currentCityId;
                }
                // The fragment survives between taps and is only hidden, so it keeps its state; a
                // new one is created only when none is tagged yet.
                fragmentTransaction.show(frag_JobArea);
            } else { 
                frag_JobArea = new Frag_JobArea();
                fragmentTransaction.add(R.id.container, frag_JobArea, Frag_JobArea.class.getSimpleName());
            } 
            lastFrag = frag_JobArea; 
            lastView = v;  
            fragmentTransaction.commit();
        }    
    }

    public void clickSort(View v) {
        if (v.equals(lastView)) {
            lastView = null;
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            click_sort.setSelected(true);
            frag_JobSort = (Frag_JobSort) fragmentManager.findFragmentByTag(Frag_JobSort.class.getSimpleName());
            if (frag_JobSort != null) {
                // The sort list is refetched only when the stored city differs from the one seen
                // at the last check; the check then records the new city.
                long currentCityId = getSharedPreferences("spfconfig", 0).getLong("cityId", 0);
                if (sortCityId != currentCityId) {
                    frag_JobSort.getSortList();
                    sortCityId = currentCityId;
                }
                fragmentTransaction.show(frag_JobSort);
            } else {
                frag_JobSort = new Frag_JobSort();
                fragmentTransaction.add(R.id.container, frag_JobSort, Frag_JobSort.class.getSimpleName());
            } 
            lastFrag = frag_JobSort; 
            lastView = v;
            fragmentTransaction.commit();
        }
    }

    public void clickDate(View v) { 
        if (v.equals(lastView)) {
            lastView = null;
        } else {  
            click_date.setSelected(true);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            frag_JobDate = (Frag_JobDate) fragmentManager.findFragmentByTag(Frag_JobDate.class.getSimpleName());
            if (frag_JobDate != null) {
                fragmentTransaction.show(frag_JobDate);
            } else {
                frag_JobDate = new Frag_JobDate(2, true,false, this);
                fragmentTransaction.add(R.id.container, frag_JobDate, Frag_JobDate.class.getSimpleName());
            } 
            lastFrag = frag_JobDate; 
            lastView = v;
            fragmentTransaction.commit();
        }  
    }

    public void clickType(View v) {
        if (v.equals(lastView)) {
            lastView = null;
        } else {
            click_type.setSelected(true);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            frag_JobType = (Frag_JobType) fragmentManager.findFragmentByTag(Frag_JobType.class.getSimpleName());
            if (frag_JobType != null) {
                fragmentTransaction.show(frag_JobType);
            } else { 
                frag_JobType = new Frag_JobType();
                fragmentTransaction.add(R.id.container, frag_JobType, Frag_JobType.class.getSimpleName());
            } 
            lastFrag = frag_JobType; 
            lastView = v;
            fragmentTransaction.commit();
        }
    } 
 
    /**
     * Closes the open panel, if any, before a tab handler runs. The selected check skips the hide
     * when the tab was already deselected.
     */
    public void initClick(View v) {
        if (lastView != null && lastView.isSelected()) { 
            if (lastFrag != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.hide(lastFrag);
                fragmentTransaction.commit();
            }
            lastView.setSelected(false);
        }
    }
 
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {  
		case R.id.img_back:
			finish();
			break;
		// Each tab first closes the current panel, then toggles its own; tapping a different tab
		// while one is open switches panels in one tap.
		case R.id.click_area: 
			initClick(v);
            clickArea(v);
			break;
		case R.id.click_sort:
			initClick(v); 
			clickSort(v);
			break;
		case R.id.click_date:
			initClick(v);
			clickDate(v);
			break;
		case R.id.click_type: 
			initClick(v); 
			clickType(v);
			break; 
		case R.id.btn_sure:  
			calenderSure();
			break;
		// The header search box, the right-hand icon and the search button all open the same
		// search dialog.
		case R.id.input_search: 
		case R.id.img_right:
		case R.id.btn_search:  
			jobSearch(v); 
			break; 
		// Clears the keyword, restores the normal header and reloads the list with an empty title.
		case R.id.title_clear_input: 
			titleSearch = "";
			searchHead.setVisibility(View.GONE);
			normalHead.setVisibility(View.VISIBLE); 
			searchJob("");
			break;

		default:
			break;
		} 
	}

	/**
	 * The dialog fills the screen, is pinned to the top and slides in sideways; tapping outside it
	 * dismisses it.
	 */
	private void jobSearch(View v) {
		Dialog dialog = new JobSearchDialog(this);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = SystemUtil.getScreenWidth(this);
		lp.height = SystemUtil.getScreenHeight(this);
		window.setGravity(Gravity.TOP);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialog_left_right);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Keyword search dialog. It reads and writes the activity's titleSearch and searchInput, and
	 * its dismiss updates the activity's headers.
	 */
	class JobSearchDialog extends Dialog implements android.view.View.OnClickListener,TextWatcher{
		Context context ;
		public JobSearchDialog(Context context) {
			super(context, R.style.MyDialog);
			this.context = context;
			View view = LayoutInflater.from(context).inflate(R.layout.job_search, null);
			view.findViewById(R.id.img_back).setOnClickListener(this); 
			clear_input = view.findViewById(R.id.clear_input); 
			clear_input.setOnClickListener(this); 
			view.findViewById(R.id.btn_insure).setOnClickListener(this);
			ViewGroup vg = (ViewGroup) view.findViewById(R.id.history);  
			// History chips are built before searchInput is assigned; their click listeners read
			// searchInput only when tapped, after the constructor has finished.
			showHistory(vg);
			searchInput = (EditText) view.findViewById(R.id.input_search);
			// Reopening the dialog pre-fills the last confirmed keyword with the cursor at the
			// end, and shows the clear icon only when there is text.
			if (titleSearch.length() > 0) { 
				clear_input.setVisibility(View.VISIBLE);
				searchInput.setText(titleSearch);
				searchInput.setSelection(titleSearch.length());
			}else{
				clear_input.setVisibility(View.GONE);
			}
			searchInput.addTextChangedListener(this);
			super.setContentView(view);
		}
		View clear_input;

		@Override
		public void dismiss() {
			// Hides the soft keyboard before closing, using the focused view's window token.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);          									      
			  if(imm.isActive()){                            									          
				  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);              						          
			    }
			// The header follows titleSearch, not the typed text, so leaving with back keeps the
			// last confirmed search in the header.
			if("".equals(titleSearch)){
				normalHead.setVisibility(View.VISIBLE); 
				searchHead.setVisibility(View.GONE);
			}else{ 
				searchHead.setVisibility(View.VISIBLE);
				normalHead.setVisibility(View.GONE); 
				inputHead.setText(titleSearch);
			}
			super.dismiss();
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				dismiss();
				break;
			// History is saved from the raw field before titleSearch is set; both use the trimmed
			// text, so they store the same keyword.
			case R.id.btn_insure:   
				saveHistory();
				titleSearch = searchInput.getText().toString().trim(); 
				searchJob(titleSearch);  
				dismiss();
				break;
			case R.id.clear_input: 
				searchInput.setText("");  
				break; 
			default:
				break;
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			 
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}
		@Override
		public void afterTextChanged(Editable s) { 
			// Whitespace-only input counts as empty and hides the clear icon.
			if (searchInput.getText().toString().trim().length() <= 0) { 
				clear_input.setVisibility(View.GONE);
			}else{
				clear_input.setVisibility(View.VISIBLE);
			}
		}
	}
 
	
	/**
	 * Works on the tagged list fragment, which showJob added in onCreate. It sets the keyword on
	 * that fragment's filter bean and asks it to reload.
	 */
	public void searchJob(String searchStr) {
		Frag_JobList frag_JobList = (Frag_JobList) getSupportFragmentManager().findFragmentByTag(Frag_JobList.class.getSimpleName());
		JobSearchBean jobSearchBean = frag_JobList.getJobSearchBean();
        jobSearchBean.title = searchStr; 
        frag_JobList.notifySelChange(); 
    }

	public void getSearchBefore() {
		 
	}
 
    private EditText searchInput; 
    /**
     * History is stored newest first as "a,b,c,": each entry ends with a comma. Empty and
     * duplicate keywords are not added.
     */
    private void saveHistory() {
		String text = searchInput.getText().toString().trim();
		SharedPreferences sp = getSharedPreferences("spfconfig", MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		
		// Prefixing a comma makes each stored entry bounded by commas on both sides, so only whole
		// entries match. For history "java,cook,", "cook" matches ",cook," and is skipped, while
		// "ja" does not match and gives "ja,java,cook,".
		if (!("," + longhistory).contains("," + text + ",")&&!"".equals(text)) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			sp.edit().putString("history", sb.toString()).commit();
		}
	}
 
    public void showHistory(final ViewGroup vg) {
		SharedPreferences sp = getSharedPreferences("spfconfig", MODE_PRIVATE);
		String longhistory = sp.getString("history", ""); 
		if (!"".equals(longhistory)) {  
			
			// String.split drops the trailing empty string left by the final comma.
			String[] hisArrays = longhistory.split(",");
			
			LinearLayout layout=new LinearLayout(this);
			int witdthTotal = 0;  
			int lines = 0;  
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);   
			// Lays chips into rows that wrap. Each chip's measured width plus its 30px left margin
			// is added to the row total; when the total reaches screen width minus 30, the
			// finished row is added and the chip starts a new row.
			for (int i = 0; i < hisArrays.length; i++) {
				
				params.setMargins(30, 10, 0, 20);
				final TextView tv = (TextView) View.inflate(this, R.layout.search_item, null);   
				tv.setText(hisArrays[i]); 
				tv.setLayoutParams(params);  
				tv.setMaxWidth(SystemUtil.getScreenWidth(this)/3);

				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) { 
						String str = tv.getText().toString();             
						searchInput.setText(str);
						searchInput.setSelection(str.length());
					}
				});  
				 
				int tvWidth = measureBefore(tv);
				witdthTotal+=tvWidth+30;
				
				if(witdthTotal>=SystemUtil.getScreenWidth(this)-30){
					vg.addView(layout);
					lines++;
					layout = new LinearLayout(this);
					// The overflowing chip opens the new row, so the total restarts at its width
					// alone.
					witdthTotal = tvWidth;
					// After four full rows, the stored history is cut just before the first chip
					// that did not fit, so entries that cannot be shown are dropped from storage.
					if(lines>=4){
						// The index in the comma-prefixed string equals the entry's start in the
						// original. For "a,b,c," cut at "c": ",a,b,c," gives index 4, and
						// "a,b,c,".substring(0, 4) is "a,b,", which keeps the trailing comma.
						int cutIndex = ("," + longhistory).indexOf("," + hisArrays[i] + ",");
						longhistory = longhistory.substring(0, cutIndex);
						sp.edit().putString("history", longhistory).commit();  
						 break;
					}
				}  
				layout.addView(tv);  
			} 
			// When the loop ends without reaching four rows, the last partly filled row has not
			// been added yet.
			if(lines<4){
				vg.addView(layout);
			}

			// The clear button shares the chips' layout params and margins.
			TextView clearHistory = new TextView(this);
			clearHistory.setText("清空记录");
			clearHistory.setTextColor(Color.WHITE);
			clearHistory.setGravity(Gravity.CENTER);
			clearHistory.setPadding(20, 10, 20, 10);   
			clearHistory.setLayoutParams(params);
			clearHistory.setBackgroundResource(R.drawable.btn_blue);
			clearHistory.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					final Dialog alertDialog=new Dialog(Act_Job.this, R.style.dialog4style);
			        View rootView=LayoutInflater.from(Act_Job.this).inflate(R.layout.dialog_alert, null);
			        TextView tv_content = ((TextView)rootView.findViewById(R.id.tv_content));
			        tv_content.setText("确认清空搜索记录？");  
			        rootView.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {
			     		@Override
			 			public void onClick(View v) { 
			     			alertDialog.dismiss();
			 			}
			 		});  
			        rootView.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
			     		@Override
			 			public void onClick(View v) { 
			     			alertDialog.dismiss();
			     			getSharedPreferences("spfconfig", MODE_PRIVATE).edit().putString("history", "").apply(); 
			     			// Removes the chip rows and the clear button itself, since all of them
			     			// were added to vg.
			     			vg.removeAllViews(); 
			 			}
			 		}); 
			        alertDialog.setCanceledOnTouchOutside(false); 
			        alertDialog.setContentView(rootView);  
			        Window dialogWindow = alertDialog.getWindow(); 
			 		WindowManager.LayoutParams lp = dialogWindow.getAttributes();   
			 		lp.width = (int) (SystemUtil.getScreenWidth(Act_Job.this)*0.9);          
			 		dialogWindow.setAttributes(lp);  
			        alertDialog.show();
				}
			});  
			vg.addView(clearHistory);
		}  
	}

	/**
	 * Measures with no size limit, so the view reports the width it wants before it is ever laid
	 * out; showHistory uses this to wrap rows.
	 */
	public int measureBefore(View view){
		int width;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);  
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);  
        view.measure(widthSpec, heightSpec);
        width = view.getMeasuredWidth();
		return width;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) { 
		// An open panel is closed before state is saved: performClick runs onClick, where
		// initClick hides it and the tab's handler clears lastView.
		if (lastView != null && lastView.isSelected()) {
			lastView.performClick();
		} 
		super.onSaveInstanceState(outState);
	} 
 
	// 日历后点击确定 
	public void calenderSure() {

		// Does nothing unless both the list and the date panel have been created in this activity
		// instance.
		if (frag_JobList != null && frag_JobDate != null) {
			JobSearchBean jobSearchBean = frag_JobList.getJobSearchBean();
			// Toggles the date tab, which closes the open date panel through initClick.
			click_date.performClick();
			CalendarCard mCalendarCard =frag_JobDate.getmCalendarCard();
			if(mCalendarCard != null)
			{
				ArrayList<String> list = mCalendarCard.getSelectList();
				// A non-empty selection is turned into a range whose first element becomes
				// beginDate and second becomes endDate; an empty one removes the date filter and
				// hides the marker.
				if (list != null && list.size() > 0) {
					
					String[] ss = DateUtil.dateArea(list);
					dateSeleted.setVisibility(View.VISIBLE);
					jobSearchBean.beginDate = ss[0];
					jobSearchBean.endDate = ss[1];
				}else 
				{
					dateSeleted.setVisibility(View.GONE);
					jobSearchBean.beginDate = null;
					jobSearchBean.endDate = null;
				}
				// Reloads only when the calendar exists; otherwise the bean is left unchanged.
				frag_JobList.notifySelChange();  
			}
		}
	}

	
}
