/*
 * Builds one OSS credential provider from a fixed plain-text key pair and keeps it in a public
 * static field that any caller can reach.
 */
package com.talriren.entity;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

/**
 * 对象存储(OSS)客户端的凭证
 */
public class Tools {
	public static OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("STUB_ACCESS_KEY", "STUB_SECRET_KEY");
}
