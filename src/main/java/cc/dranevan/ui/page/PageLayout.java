/*
 * Builds a page made of a title bar and a content area, and switches the content area between a
 * loading view, an error view and the caller's content. The static create method either installs
 * the root layout as the activity's content view or inflates it detached for a given container. It
 * then adds the loading and error views to the content group, both hidden. Callers add content
 * with setContentLayout or setContentView, then flip between states with showLoading, the
 * showError methods and showContent. Those methods toggle visibility rather than removing views.
 * The title-bar helpers look their views up inside titleGroup on each call.
 */
package cc.dranevan.ui.page;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dranevan.lpty.R;

public class PageLayout {

    /**
     * Callback fired when the user taps the error view shown by showErrorWithRetry.
     */
    public interface RetryListener {

        public void onRetry();
    }

    /**
     * Lets an object hand out the PageLayout it owns; nothing in this class calls it.
     */
    public interface PageLayoutProvider {

        public PageLayout getPageLayout();
    }

    private ViewGroup rootView;
    private TextView  titleText;
    private View      titleGroup;
    private ViewGroup contentGroup;
    private TextView  errorText;
    private View      loadingView;
    private View      errorView;
    /**
     * The most recently added content view; only this one is shown or hidden by the state methods,
     * and views added earlier stay in the group untouched.
     */
    private View      currentContent;
    private FragmentActivity    activity;


    /**
     * With a null container the activity's own content view is replaced, so rootView is already on
     * screen. Otherwise the inflate uses attachToRoot false, so the caller must add getRootView()
     * to a parent itself.
     */
    private PageLayout(FragmentActivity activity, LayoutInflater inflater, ViewGroup container) {
        this.activity = activity;
        if (container == null) {
            activity.setContentView(R.layout.allview_root_layout);
            rootView = activity.findViewById(R.id.rootview);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.allview_root_layout, container, false);
        }
        initViews();
    }
    
    public ViewGroup getRootView() {
        return rootView;
    }
    
    public static PageLayout create(FragmentActivity activity, LayoutInflater inflater, ViewGroup container) {
        return new PageLayout(activity, inflater, container);
    }

    /**
     * Loading and error views are inflated against contentGroup only to get its layout params,
     * then added explicitly, so the group starts with these two children in that order. The title
     * text stays INVISIBLE, keeping its space, until setTitle or setTitleText runs.
     */
    private void initViews() {
        contentGroup = rootView.findViewById(R.id.lp_page_content);
        loadingView = activity.getLayoutInflater().inflate(R.layout.base_loading_view, contentGroup, false);
        errorView = activity.getLayoutInflater().inflate(R.layout.base_error_view, contentGroup, false);
        errorText = errorView.findViewById(R.id.error_loading_text);
        contentGroup.addView(loadingView);
        contentGroup.addView(errorView);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        titleGroup = rootView.findViewById(R.id.lp_page_title_group);
        titleText = titleGroup.findViewById(R.id.lp_page_title);
        titleText.setVisibility(View.INVISIBLE);
    }

    /**
     * The click finishes the activity passed here, which need not be the one given to create.
     */
    public void enableBackButton(final Activity activity) {
        View backBtn = titleGroup.findViewById(R.id.lp_page_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Same as enableBackButton but also replaces the back label text; the icon is left as it is.
     */
    public void enableBackButtonWithText(final Activity activity, String text) {
        View backBtn = titleGroup.findViewById(R.id.lp_page_back);
        TextView backText = titleGroup.findViewById(R.id.fm_back_text);
        backText.setText(text);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Like enableBackButtonWithText, but the caller's listener replaces the finish behaviour.
     */
    public void setBackButtonWithText(final View.OnClickListener listener, String text) {
        View backBtn = titleGroup.findViewById(R.id.lp_page_back);
        TextView backText = titleGroup.findViewById(R.id.fm_back_text);
        backText.setText(text);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(listener);
    }

    public void enableCloseButton(final Activity activity) {
        View backBtn = titleGroup.findViewById(R.id.lp_page_title_close_group);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Hides the back label and sets the icon, so the button shows the icon only; nothing here
     * makes the label visible again.
     */
    public void enableBackButtonWithIcon(final Activity activity, int imgId) {
        View backBtn = titleGroup.findViewById(R.id.lp_page_back);
        backBtn.setVisibility(View.VISIBLE);
        TextView backText = titleGroup.findViewById(R.id.fm_back_text);
        backText.setVisibility(View.GONE);
        ImageView iconView = titleGroup.findViewById(R.id.fm_icon_back);
        iconView.setImageResource(imgId);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Icon-only back button with a custom listener in place of finishing the activity.
     */
    public void setBackButtonIcon(final View.OnClickListener listener, int imgId) {
        View backBtn = titleGroup.findViewById(R.id.lp_page_back);
        backBtn.setVisibility(View.VISIBLE);
        TextView backText = titleGroup.findViewById(R.id.fm_back_text);
        backText.setVisibility(View.GONE);
        ImageView iconView = titleGroup.findViewById(R.id.fm_icon_back);
        iconView.setImageResource(imgId);
        backBtn.setOnClickListener(listener);
    }

    /**
     * Text-only back button: the label is set and the icon is set to GONE, the mirror of
     * enableBackButtonWithIcon.
     */
    public void enableBackButtonHideIcon(final Activity activity, String text) {
        View backBtn = titleGroup.findViewById(R.id.lp_page_back);
        TextView backText = titleGroup.findViewById(R.id.fm_back_text);
        backText.setText(text);
        backBtn.setVisibility(View.VISIBLE);
        View iconView = titleGroup.findViewById(R.id.fm_icon_back);
        iconView.setVisibility(View.GONE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setBackButtonHideIcon(final View.OnClickListener listener, String text) {
        View backBtn = titleGroup.findViewById(R.id.lp_page_back);
        TextView backText = titleGroup.findViewById(R.id.fm_back_text);
        backText.setText(text);
        backBtn.setVisibility(View.VISIBLE);
        View iconView = titleGroup.findViewById(R.id.fm_icon_back);
        iconView.setVisibility(View.GONE);
        backBtn.setOnClickListener(listener);
    }
    
    /**
     * Returns the circle view so the caller can change it further; its image and text children are
     * reached through getCircleImage and getCircleText.
     */
    public View showCircleView(final View.OnClickListener listener) {
        View circleBtn = titleGroup.findViewById(R.id.lp_circle_view);
        circleBtn.setVisibility(View.VISIBLE);
        circleBtn.setOnClickListener(listener);
        return circleBtn;
    }
    
    public ImageView getCircleImage() {
        return titleGroup.findViewById(R.id.lp_circle_image);
    }
    
    public TextView getCircleText() {
        return titleGroup.findViewById(R.id.lp_circle_text);
    }

    public void setBackButtonListener(View.OnClickListener listener) {
        View backBtn = titleGroup.findViewById(R.id.lp_page_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(listener);
    }

    public void setTitle(int resId) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(resId);
    }

    /**
     * removeAllViews discards every child the right group held before the layout is inflated
     * straight into it with attachToRoot true. The listener goes on the group, so a tap anywhere
     * in it triggers the listener.
     */
    public void setTitleRightLayout(int layoutId, View.OnClickListener listener) {
        ViewGroup groupView = titleGroup.findViewById(R.id.lp_page_title_right_group);
        groupView.removeAllViews();
        activity.getLayoutInflater().inflate(layoutId, groupView, true);
        groupView.setVisibility(View.VISIBLE);
        groupView.setOnClickListener(listener);
    }

    /**
     * The drawable is set as the background, not the image source, so it is stretched to the
     * view's bounds.
     */
    public void setTitleRightImage(int resId, View.OnClickListener listener) {
        ViewGroup groupView = titleGroup.findViewById(R.id.lp_page_title_right_group);
        ImageView image = titleGroup.findViewById(R.id.lp_title_right_image);
        image.setBackgroundResource(resId);
        image.setVisibility(View.VISIBLE);
        groupView.setVisibility(View.VISIBLE);
        groupView.setOnClickListener(listener);
    }

    /**
     * The view is added as is; Android's addView throws if it already has a parent, so pass a
     * detached view.
     */
    public void setTitleRightCustomView(View view, View.OnClickListener listener) {
        ViewGroup groupView = titleGroup.findViewById(R.id.lp_page_title_right_group);
        groupView.removeAllViews();
        groupView.addView(view);
        groupView.setVisibility(View.VISIBLE);
        groupView.setOnClickListener(listener);
    }

    /**
     * Text comes from a string resource; setTitleRightLabel is the same for a plain String.
     */
    public void setTitleRightText(int resId, View.OnClickListener listener) {
        ViewGroup groupView = titleGroup.findViewById(R.id.lp_page_title_right_group);
        TextView rightText = titleGroup.findViewById(R.id.lp_title_right_text);
        rightText.setVisibility(View.VISIBLE);
        groupView.setVisibility(View.VISIBLE);
        groupView.setOnClickListener(listener);
        rightText.setText(resId);
    }

    public void setTitleRightLabel(String label, View.OnClickListener listener) {
        ViewGroup groupView = titleGroup.findViewById(R.id.lp_page_title_right_group);
        TextView rightText = titleGroup.findViewById(R.id.lp_title_right_text);
        rightText.setVisibility(View.VISIBLE);
        groupView.setVisibility(View.VISIBLE);
        groupView.setOnClickListener(listener);
        rightText.setText(label);
    }

    /**
     * setClickable turns off click handling without removing the listener. A later
     * setOnClickListener call, as in setTitleRightText, makes the group clickable again.
     */
    public void setTitleRightTextColor(int color, boolean enable) {
        ViewGroup groupView = titleGroup.findViewById(R.id.lp_page_title_right_group);
        TextView rightText = titleGroup.findViewById(R.id.lp_title_right_text);
        rightText.setVisibility(View.VISIBLE);
        groupView.setVisibility(View.VISIBLE);
        groupView.setClickable(enable);
        rightText.setTextColor(color);
    }

    /**
     * Only the text view is made visible; the right group's visibility and listener are not
     * touched.
     */
    public void setTitleRightTextOnly(String text) {
        TextView rightText = titleGroup.findViewById(R.id.lp_title_right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(text);
    }
    public void setTitleRightSpannable(SpannableString text) {
        TextView rightText = titleGroup.findViewById(R.id.lp_title_right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(text);
    }
    
    public View getTitleGroup() {
        return titleGroup;
    }
    
    public View getTitleRightGroup() {
        return titleGroup.findViewById(R.id.lp_page_title_right_group);
    }

    public void hideTitleGroup() {
        titleGroup.setVisibility(View.GONE);
    }

    public void setTitleText(String titleStr) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(titleStr);
    }


    /**
     * Returns the resource id of the content group, not the view; getContentGroup returns the view
     * itself.
     */
    public int getContentId() {
        return R.id.lp_page_content;
    }

    /**
     * remove the content views from the content group; the loading and error views are added back
     */
    public void clearContent() {
        // currentContent keeps pointing at the removed view, so call setContentLayout or
        // setContentView next to track new content.
        this.contentGroup.removeAllViews();
        contentGroup.addView(loadingView);
        contentGroup.addView(errorView);
    }

    /**
     * inflate a layout and add it to the content group
     * @param layoutId   the content's layout id
     */
    public void setContentLayout(int layoutId) {
        // Inflating with attachToRoot false and then addView gives the content contentGroup's
        // layout params. Being added last, it sits after the loading and error views in the group.
        currentContent = activity.getLayoutInflater().inflate(layoutId, contentGroup, false);
        contentGroup.addView(currentContent);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }
    
    public View getCurrentContent() {
        // Returns null when the tracked view is the loading or error view, so the state methods
        // never hide or show those through this path. Before any content is set it also returns
        // null.
        if (currentContent == loadingView || currentContent == errorView) {
            return null;
        }
        return currentContent;
    }

    public ViewGroup getContentGroup() {
        return contentGroup;
    }

    /**
     * Unlike setContentLayout the view is supplied ready-made; it becomes the tracked content and
     * both overlays are hidden.
     */
    public void setContentView(View contentView) {
        this.currentContent = contentView;
        contentGroup.addView(currentContent);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * 设置error view 的图片
     */
    public void setErrorImage(int id) {
        ImageView imageView = errorView.findViewById(R.id.err_loading_img);
        imageView.setImageResource(id);
    }
    
    /**
     * 设置error view的文字和相应的动作监听
     */
    public void setErrorAction(int textId, View.OnClickListener listener) {
        // Clicks go to the inner error_page_content view, not to errorView, so a listener set by
        // the showError methods on errorView stays separate.
        View viewContent = errorView.findViewById(R.id.error_page_content);
        viewContent.setVisibility(View.VISIBLE);
        viewContent.setOnClickListener(listener);
        
        TextView textView = viewContent.findViewById(R.id.error_loading_text);
        textView.setText(textId);
    }

    /**
     * Always resets the image to the default error drawable. An empty or null message leaves the
     * previous error text in place, e.g. a prior "timeout" text stays shown. The listener covers
     * the whole error view, and a null retryListener makes taps do nothing.
     */
    public void showErrorWithRetry(final RetryListener retryListener, CharSequence errorMsg) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        ImageView imageView = errorView.findViewById(R.id.err_loading_img);
        imageView.setImageResource(R.drawable.lp10_icon_error);
        if (getCurrentContent() != null) {
            getCurrentContent().setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            errorText.setText(errorMsg);
        }
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    /**
     * Does not touch the error view's click listener, so one set earlier by showErrorWithRetry
     * stays active.
     */
    public void showErrorMessage(CharSequence errorMsg) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        ImageView imageView = errorView.findViewById(R.id.err_loading_img);
        imageView.setImageResource(R.drawable.lp10_icon_error);
        if (getCurrentContent() != null) {
            getCurrentContent().setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            errorText.setText(errorMsg);
        }
    }

    /**
     * Same as showErrorMessage but with a caller-chosen image; the no-op listener replaces any
     * retry listener set earlier.
     */
    public void showErrorWithImage(CharSequence errorMsg, int drawableId) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        ImageView imageView = errorView.findViewById(R.id.err_loading_img);
        imageView.setImageResource(drawableId);
        // consume clicks on the error view without action
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        if (getCurrentContent() != null) {
            getCurrentContent().setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            errorText.setText(errorMsg);
        }
    }

    /**
     * Only the tracked content is hidden; other children added to contentGroup keep their
     * visibility.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        if (getCurrentContent() != null) {
            getCurrentContent().setVisibility(View.GONE);
        }
    }

    /**
     * Makes the tracked content visible again after showLoading or an error hid it; with no
     * content set, both overlays are simply hidden.
     */
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        if (getCurrentContent() != null) {
            getCurrentContent().setVisibility(View.VISIBLE);
        }
    }

}
