/*
 * Keeps three lists of id strings, one each for staff, departments and groups. It exposes them
 * through plain getters and setters and turns each list into a JSONArray for building request
 * bodies. The setters store the caller's list itself with no copy, so later changes the caller
 * makes to that list show up here, and the getters hand back that same list. Each conversion and
 * the count treat a null list the same as an empty one.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RecipientsBean implements Serializable {

    private ArrayList<String> staffList;

    private ArrayList<String> deptList;

    private ArrayList<String> groupList;

    public ArrayList<String> getStaffList() {
        return this.staffList;
    }

    public void setStaffList(ArrayList<String> staffList) {
        this.staffList = staffList;
    }

    public ArrayList<String> getDeptList() {
        return this.deptList;
    }

    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    }

    public ArrayList<String> getGroupList() {
        return this.groupList;
    }

    public void setGroupList(ArrayList<String> groupList) {
        this.groupList = groupList;
    }

    /**
     * Copies the ids into a new JSONArray by index, so element i of the list lands at index i. A
     * null or empty list yields null, not an empty array, so callers must check the result before
     * using it.
     */
    public JSONArray staffList2Array() {
        JSONArray array = new JSONArray();
        if (this.staffList != null && this.staffList.size() > 0) {
            int size = this.staffList.size();
            for (int i = 0; i < size; i++) {
                try {
                    // A JSONException on one element is only printed, and the loop moves on to the
                    // next index.
                    array.put(i, this.staffList.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            array = null;
        }
        return array;
    }

    /**
     * Same conversion as staffList2Array, applied to the department ids, including the null result
     * for a null or empty list.
     */
    public JSONArray deptList2Array() {
        JSONArray array = new JSONArray();
        if (this.deptList != null && this.deptList.size() > 0) {
            int size = this.deptList.size();
            for (int i = 0; i < size; i++) {
                try {
                    array.put(i, this.deptList.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            array = null;
        }
        return array;
    }

    /**
     * Same conversion for the group ids; a null or empty list again gives null.
     */
    public JSONArray groupList2Array() {
        JSONArray array = new JSONArray();
        if (this.groupList != null && this.groupList.size() > 0) {
            int size = this.groupList.size();
            for (int i = 0; i < size; i++) {
                try {
                    array.put(i, this.groupList.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            array = null;
        }
        return array;
    }

    /**
     * Sums the three list sizes, counting a null list as zero, and does not remove ids that appear
     * twice. For example, two staff ids, a null dept list and one group id give 3.
     */
    public int getRecipientCount() {
        int count = 0;
        if (this.staffList != null) {
            count += this.staffList.size();
        }
        if (this.deptList != null) {
            count += this.deptList.size();
        }
        if (this.groupList != null) {
            count += this.groupList.size();
        }
        return count;
    }

}
