// Stand-in for the Alibaba OSS client: credentials given as access key id and secret (unused by the local stand-in).
package com.alibaba.sdk.android.oss.common.auth;

public class OSSPlainTextAKSKCredentialProvider implements OSSCredentialProvider {
	public OSSPlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
	}
}
