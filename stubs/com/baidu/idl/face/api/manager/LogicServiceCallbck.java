// Stand-in for the Baidu face SDK (not served): the verification's answer.
package com.baidu.idl.face.api.manager;

import java.util.Map;

public interface LogicServiceCallbck {
    void onCallback(int resultCode, Map<String, Object> resultMap);
}
