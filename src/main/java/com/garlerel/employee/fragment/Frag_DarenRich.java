package com.garlerel.employee.fragment;

import android.support.v4.app.Fragment;

import java.util.Arrays;
import java.util.List;

/**
 * 财富达人排行榜页面（周/月/年），Act_Daren 的默认页: hosted as Frag_DarenKubi hosts its pages.
 */
public class Frag_DarenRich extends Frag_DarenKubi {

	@Override
	protected List<Fragment> pages() {
		return Arrays.<Fragment>asList(new Frag_DarenRichWeek(), new Frag_DarenRichMonth(), new Frag_DarenRichYear());
	}
}
