/*
 * Integer codes for captcha_type: NONE shows nothing, and BLOCK_PUZZLE, WORD and MATH pick the
 * dialog that CaptchaDialogManager builds.
 */
package com.cs.verificationcode2.api;

/**
 * 验证码样式类型（captcha_type）。
 * 与 CaptchaDialogManager 配合使用
 */
public final class CaptchaType {
    /**
     * 不展示验证码
     */
    public static final int NONE = 0;
    /**
     * 滑块验证码
     */
    public static final int BLOCK_PUZZLE = 1;
    /**
     * 文字验证码
     */
    public static final int WORD = 2;
    /**
     * 算术验证码
     */
    public static final int MATH = 3;

    private CaptchaType() {
    }
}
