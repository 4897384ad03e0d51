package com.garlerel.employee.view.refreshscrollview;

/**
 * The texts of a pull-to-refresh header.
 */
public interface ILoadingLayout {

	/**
	 * The sub text under the label; empty hides it.
	 */
	public void setLastUpdatedLabel(CharSequence label);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
}
