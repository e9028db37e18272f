// Stand-in for the Baidu face-liveness SDK (not served): the liveness kinds.
package com.baidu.idl.facelive.api.entity;

public enum FaceLivenessType {
    COLORLIVENESS, ACTIONLIVENESS, SILENTLIVENESS
}
