/*
 * Shows one page of the image viewer: a single image loaded from its URL, with a spinner while it
 * loads. newInstance stores the URL in the arguments and onCreate reads it back. onCreateView
 * finds the image and spinner views, and onActivityCreated starts the load with Universal Image
 * Loader. The callback order matters, because the load needs both the URL and the views set in the
 * earlier steps. The loading listener shows the spinner when loading starts and hides it on
 * completion, failure or cancellation.
 */
package com.garlerel.employee.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.util.ProjectUtil;

/**
 * ImagePagerActivity 的一页：加载并显示一张图片（drawable:// 或 http:// 地址）
 */
public class ImageDetailFragment extends BaseFragment {
	private String imageUrl;
	private ImageView imageView;
	private ProgressBar progressBar;

	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		// Arguments are kept with the fragment's saved state, so a page the state adapter
		// recreates still knows its URL.
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrl = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Images are cached in memory and on disk, so swiping back to a page reloads quickly.
		// IN_SAMPLE_INT decodes large images reduced by a whole-number factor to fit the view.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
				// The page may be detached by the time loading fails. getActivity() is then null,
				// and no toast is shown.
				if (getActivity() != null) {
					ProjectUtil.showTextToast(getActivity(), "图片加载失败");
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}
