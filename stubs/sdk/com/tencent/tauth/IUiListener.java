// Stands in for the QQ SDK's IUiListener; does no network work.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
