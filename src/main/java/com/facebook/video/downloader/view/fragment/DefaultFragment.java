/*
 * Adds nothing to BaseFragment; subclasses still supply the layout, the title and initViews().
 */
package com.facebook.video.downloader.view.fragment;

public abstract class DefaultFragment extends BaseFragment{
}
