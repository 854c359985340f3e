/*
 * One alarm device of an arm answer: its id and the ids of the devices whose conditions keep it
 * from arming.
 */
package com.ralmefen.backend.alarm.serialization;

import java.util.ArrayList;
import java.util.List;

public class ArmResponseDevice {
    public Integer id;
    public List<Integer> conditions = new ArrayList<>();
}
