// Stand-in for the Tencent QQ open SDK's com.tencent.tauth.UiError: the error of a failed QQ request.
package com.tencent.tauth;

public class UiError {
}
