/*
 * Path v2/captcha/image, with a Body carrying a single type string.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class ImageCaptchaFilter extends Filter {

	public ImageCaptchaFilter() {
		super("v2/captcha/image");
	}

	public static class Body {
		private String type;

		public void setType(String type) {
			this.type = type;
		}
	}
}
