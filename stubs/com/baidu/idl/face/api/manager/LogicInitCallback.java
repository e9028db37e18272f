// Stand-in for the Baidu face SDK (not served): the licence init's answer.
package com.baidu.idl.face.api.manager;

public interface LogicInitCallback {
    void onCallback(int resultCode, String resultMsg);
}
