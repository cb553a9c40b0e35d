// Stand-in for the NetEase IM SDK: a read receipt (the app reads nothing from it).
package com.netease.nimlib.sdk.msg.model;

public interface MessageReceipt {
}
