package com.syvinex.softsdk.http;

/**
 * 表单参数：AppClient 的提交接口用到的类型，调用处都传 null.
 */
public class RequestParams {
}
