// Stand-in for versionchecklib's HttpHeaders (com.allenliu.versionchecklib.core.http): the request headers, name to value.
package com.allenliu.versionchecklib.core.http;

import java.util.LinkedHashMap;

public class HttpHeaders extends LinkedHashMap<String, String> {
}
