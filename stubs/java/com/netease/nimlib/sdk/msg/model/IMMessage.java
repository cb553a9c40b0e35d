// Stand-in for the NetEase IM SDK: a received message (the app reads nothing from it).
package com.netease.nimlib.sdk.msg.model;

public interface IMMessage {
}
