/* Stand-in for the QQ connect error. */
package com.tencent.tauth;

public class UiError {
	public String errorDetail;
}
