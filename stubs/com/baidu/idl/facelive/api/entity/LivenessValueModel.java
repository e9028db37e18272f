// Stand-in for the Baidu face-liveness SDK (not served): the values of one liveness kind.
package com.baidu.idl.facelive.api.entity;

import java.util.ArrayList;
import java.util.List;

public class LivenessValueModel {
    public final List<String> actionList = new ArrayList<>();
    public int actionRandomNumber;
    public float livenessScore;
}
