/*
 * Stand-in for ShanYanUIConfig of the ShanYan one-key login SDK (com.chuanglan.shanyan_sdk, a
 * carrier sign-in service): the look of the auth page, built with the Builder setters ConfigUtils
 * calls. Sizes and offsets are in dp, text sizes in sp. The stand-in's page (view.AuthPageActivity)
 * has no navigation bar and no logo, so setAuthNavHidden and setLogoHidden change nothing.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShanYanUIConfig {
    /** Told when a custom view of the page is clicked. */
    public interface CustomViewListener {
        void onClick(Context context, View view);
    }

    /** A view the app adds to the page; a relative one sits below the login button with its margins. */
    public static class CustomView {
        public View view;
        public boolean finishOnClick;
        public boolean relative;
        public int left, top, right, bottom;
        public CustomViewListener listener;
    }

    public boolean dialog;
    public int dialogWidth = 300, dialogHeight = 260, dialogOffsetX, dialogOffsetY;
    public boolean dialogBottom;
    public Drawable background;
    public float dimAmount = 0.5f;
    public int numberColor = 0xff000000, numberOffsetY = 60, numberSize = 18;
    public boolean numberBold;
    public String logBtnText = "本机号码一键登录";
    public int logBtnTextColor = 0xffffffff, logBtnOffsetY = 120, logBtnTextSize = 14, logBtnWidth = 260, logBtnHeight = 40;
    public Drawable logBtnBackground;
    public String privacyOneName = "", privacyOneUrl, privacyTwoName = "", privacyTwoUrl;
    public int privacyColor = 0xff999999, privacyLinkColor = 0xff3366cc, privacyOffsetBottomY = 15, privacyTextSize = 10, privacyOffsetX;
    public Drawable uncheckedImg, checkedImg;
    public int checkBoxOffsetX, checkBoxOffsetY, checkBoxWidth = 20, checkBoxHeight = 20;
    public int[] checkBoxMargin = new int[4];
    public boolean checkBoxHidden, privacyState;
    public int sloganColor = 0xff999999, sloganOffsetY = 95, sloganTextSize = 10;
    public View loadingView;
    public final List<CustomView> customViews = new ArrayList<>();

    public static class Builder {
        private final ShanYanUIConfig c = new ShanYanUIConfig();

        /** A dialog of width x height (dp) centred on the screen, moved by the offsets; bottom puts it at the foot. */
        public Builder setDialogTheme(boolean dialog, int width, int height, int offsetX, int offsetY, boolean bottom) {
            c.dialog = dialog;
            c.dialogWidth = width;
            c.dialogHeight = height;
            c.dialogOffsetX = offsetX;
            c.dialogOffsetY = offsetY;
            c.dialogBottom = bottom;
            return this;
        }

        public Builder setAuthBGImgPath(Drawable background) {
            c.background = background;
            return this;
        }

        public Builder setDialogDimAmount(float dimAmount) {
            c.dimAmount = dimAmount;
            return this;
        }

        public Builder setAuthNavHidden(boolean hidden) {
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            return this;
        }

        public Builder setNumberColor(int color) {
            c.numberColor = color;
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            c.numberOffsetY = offsetY;
            return this;
        }

        public Builder setNumberSize(int size) {
            c.numberSize = size;
            return this;
        }

        public Builder setNumberBold(boolean bold) {
            c.numberBold = bold;
            return this;
        }

        public Builder setLogBtnText(String text) {
            c.logBtnText = text;
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            c.logBtnTextColor = color;
            return this;
        }

        public Builder setLogBtnImgPath(Drawable background) {
            c.logBtnBackground = background;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            c.logBtnOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            c.logBtnTextSize = size;
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            c.logBtnWidth = width;
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            c.logBtnHeight = height;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            c.privacyOneName = name;
            c.privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            c.privacyTwoName = name;
            c.privacyTwoUrl = url;
            return this;
        }

        /** The colour of the privacy text and of the agreement names in it. */
        public Builder setAppPrivacyColor(int color, int linkColor) {
            c.privacyColor = color;
            c.privacyLinkColor = linkColor;
            return this;
        }

        public Builder setPrivacyOffsetBottomY(int offsetY) {
            c.privacyOffsetBottomY = offsetY;
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            c.privacyTextSize = size;
            return this;
        }

        public Builder setUncheckedImgPath(Drawable image) {
            c.uncheckedImg = image;
            return this;
        }

        public Builder setCheckedImgPath(Drawable image) {
            c.checkedImg = image;
            return this;
        }

        public Builder setcheckBoxOffsetXY(int offsetX, int offsetY) {
            c.checkBoxOffsetX = offsetX;
            c.checkBoxOffsetY = offsetY;
            return this;
        }

        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) {
            c.checkBoxMargin = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder setCheckBoxWH(int width, int height) {
            c.checkBoxWidth = width;
            c.checkBoxHeight = height;
            return this;
        }

        public Builder setPrivacyOffsetX(int offsetX) {
            c.privacyOffsetX = offsetX;
            return this;
        }

        /** A hidden box counts as agreed. */
        public Builder setCheckBoxHidden(boolean hidden) {
            c.checkBoxHidden = hidden;
            return this;
        }

        /** Whether the agreement box starts checked. */
        public Builder setPrivacyState(boolean checked) {
            c.privacyState = checked;
            return this;
        }

        public Builder setSloganTextColor(int color) {
            c.sloganColor = color;
            return this;
        }

        public Builder setSloganOffsetY(int offsetY) {
            c.sloganOffsetY = offsetY;
            return this;
        }

        public Builder setSloganTextSize(int size) {
            c.sloganTextSize = size;
            return this;
        }

        /** Laid over the page while the token is fetched, after the login button is pressed. */
        public Builder setLoadingView(View view) {
            c.loadingView = view;
            return this;
        }

        /** A view below the login button with these margins (dp); finishOnClick closes the page when the view itself is clicked. */
        public Builder setRelativeCustomView(View view, boolean finishOnClick, int left, int top, int right, int bottom, CustomViewListener listener) {
            CustomView v = add(view, finishOnClick, listener);
            v.relative = true;
            v.left = left;
            v.top = top;
            v.right = right;
            v.bottom = bottom;
            return this;
        }

        /** A view at the top of the page, laid out by its own layout params; inNavBar is kept for the nav bar this page doesn't have. */
        public Builder addCustomView(View view, boolean finishOnClick, boolean inNavBar, CustomViewListener listener) {
            add(view, finishOnClick, listener);
            return this;
        }

        private CustomView add(View view, boolean finishOnClick, CustomViewListener listener) {
            CustomView v = new CustomView();
            v.view = view;
            v.finishOnClick = finishOnClick;
            v.listener = listener;
            c.customViews.add(v);
            return v;
        }

        public ShanYanUIConfig build() {
            return c;
        }
    }
}
