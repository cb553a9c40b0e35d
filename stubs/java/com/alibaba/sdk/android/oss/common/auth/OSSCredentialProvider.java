// Stand-in for the Alibaba OSS client: where the client gets its credentials.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
