// Stand-in for the Alibaba OSS client: the result of an upload (nothing in it is read).
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
