/*
 * Links a flat department list into a tree in place. Each department gets a list of child
 * departments and a reference to its parent, matched where one department's superior id equals
 * another's id. Optionally, staff are grouped by department id and attached to their departments.
 * Roots, meaning departments with a null or empty superior id, are moved to the front of the list.
 * setDeptTree also inserts a synthetic "全部" department at index 0 and places the roots under it.
 * The child search starts at index 1, so whatever sits at index 0 is never recorded as a child.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import android.util.Log;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 处理部门树和添加职员
 */

public class DeptTree {
    /**
     * Id of the synthetic top department. hasTwoBas also counts departments whose superior is this
     * id as roots.
     */
    public static final String baseDeptId = "123456";

/*
 * 构建职员部门树
 */
    public void setDeptTree(ArrayList<Dept> deptList, ArrayList<Staff> staffList) {
        Log.e("getDepartmentTree", "---------");
        if (deptList == null || deptList.size() <= 0) {
            return;
        }

        Dept dept = null;

        for (int i = 0; i < deptList.size(); i++) {
            dept = deptList.get(i);
            // Removing at i and inserting at 0 shifts entries 0..i-1 right by one, so no unvisited
            // entry is skipped. Roots end up at the front in reverse order: [A, R1, B, R2] becomes
            // [R2, R1, A, B].
            if (dept.getSuperId() == null || dept.getSuperId().equals("")) {
                deptList.remove(i);
                dept.setSuperId(baseDeptId);
                deptList.add(0, dept);
            }
        }
        // The base department goes in at index 0 after the root pass. The child search, which
        // starts at index 1, then treats it only as a parent, and the roots, now pointing to
        // baseDeptId, become its children.
        CreateBaseDept(deptList);

        for (int i = 0; i < deptList.size(); i++) {
            dept = deptList.get(i);

            String parentId = dept.getId();
            ArrayList<Dept> subDeptList = new ArrayList<Dept>();

            // This scan compares every pair of departments, so its cost grows with the square of
            // the list size. getSuperId is not null-checked, which is why the root pass must first
            // replace null superior ids with baseDeptId.
            for (int j = 1; j < deptList.size(); j++) {

                Dept subDept = deptList.get(j);
                if (subDept.getSuperId().equals(parentId)) {
                    subDeptList.add(subDept);
                    subDept.setSuperior(dept);
                    Log.e("tag", dept.getName() + "--" + subDept.getName());
                }
            }
            // Every department, leaves included, gets a fresh child list, which replaces any
            // children from an earlier build.
            dept.setSubDept(subDeptList);
        }

        Staff s;
        ArrayList<Staff> arrayList;
        HashMap<String, ArrayList<Staff>> staffMap = new HashMap<String, ArrayList<Staff>>();
        // With no staff the department tree is still linked, and only the staff attachment is
        // skipped.
        if (staffList == null || staffList.size() <= 0)
            return;

        for (int j = 0; j < staffList.size(); j++) {
            s = staffList.get(j);
            // Groups staff by department id, keeping list order within each group.
            if (!staffMap.containsKey(s.getDeptid())) {
                staffMap.put(s.getDeptid(), new ArrayList<Staff>());
                staffMap.get(s.getDeptid()).add(s);
            } else {
                staffMap.get(s.getDeptid()).add(s);
            }
        }


        for (int i = 0; i < deptList.size(); i++) {
            dept = deptList.get(i);
            // Departments with no matching staff are left untouched, so any staff list from an
            // earlier call stays in place.
            if (staffMap.containsKey(dept.getId())) {
                arrayList = staffMap.get(dept.getId());
                dept.setSubStaffs(arrayList);
            }
        }
    }

    /*
    * 只构建部门树
    */
    public void setDeptNewTree(ArrayList<Dept> deptList, ArrayList<Staff> staffList) {
        if (deptList == null || deptList.size() <= 0) {
            return;
        }

        Dept dept = null;

        // Roots are reordered as in setDeptTree, but they keep their null or empty superior id and
        // no base department is added.
        for (int i = 0; i < deptList.size(); i++) {
            dept = deptList.get(i);
            if (dept.getSuperId() == null || dept.getSuperId().equals("")) {
                deptList.remove(i);
                deptList.add(0, dept);
            }
        }

        for (int i = 0; i < deptList.size(); i++) {
            dept = deptList.get(i);

            String parentId = dept.getId();
            ArrayList<Dept> subDeptList = new ArrayList<Dept>();

            ArrayList<Staff> subStaffList = new ArrayList<Staff>();

            for (int j = 1; j < deptList.size(); j++) {

                Dept subDept = deptList.get(j);
                // The null check is required here because roots still have a null superior id.
                if (subDept.getSuperId() != null && subDept.getSuperId().equals(parentId)) {
                    subDeptList.add(subDept);
                    subDept.setSuperior(dept);
                    Log.e("tag", dept.getName() + "--" + subDept.getName());
                }
            }
            dept.setSubDept(subDeptList);
        }
    }

    /*
     * 构建带有职员的部门树
     */
    public void setDeptAddStaff(ArrayList<Dept> deptList, ArrayList<Staff> staffList) {

        if (deptList == null || deptList.size() <= 0) {
            return;
        }

        Dept dept = null;

        // Builds the same parentless tree as setDeptNewTree, then attaches staff in the same way
        // as setDeptTree.
        for (int i = 0; i < deptList.size(); i++) {
            dept = deptList.get(i);
            if (dept.getSuperId() == null || dept.getSuperId().equals("")) {
                deptList.remove(i);
                deptList.add(0, dept);
            }
        }

        for (int i = 0; i < deptList.size(); i++) {
            dept = deptList.get(i);

            String parentId = dept.getId();

            ArrayList<Dept> subDeptList = new ArrayList<Dept>();

            ArrayList<Staff> subStaffList = new ArrayList<Staff>();
            for (int j = 1; j < deptList.size(); j++) {


                Dept subDept = deptList.get(j);
                if (subDept.getSuperId() != null && subDept.getSuperId().equals(parentId)) {
                    subDeptList.add(subDept);
                    subDept.setSuperior(dept);
                    Log.e("tag", dept.getName() + "--" + subDept.getName());
                }
            }
            dept.setSubDept(subDeptList);
        }

        Staff s;
        ArrayList<Staff> arrayList;
        HashMap<String, ArrayList<Staff>> staffMap = new HashMap<String, ArrayList<Staff>>();
        if (staffList == null || staffList.size() <= 0)
            return;
        for (int j = 0; j < staffList.size(); j++) {
            s = staffList.get(j);
            if (!staffMap.containsKey(s.getDeptid())) {
                staffMap.put(s.getDeptid(), new ArrayList<Staff>());
                staffMap.get(s.getDeptid()).add(s);
            } else {
                staffMap.get(s.getDeptid()).add(s);
            }
        }

        for (int i = 0; i < deptList.size(); i++) {
            dept = deptList.get(i);
            if (staffMap.containsKey(dept.getId())) {
                arrayList = staffMap.get(dept.getId());
                dept.setSubStaffs(arrayList);
            }
        }
    }


    /**
     * 构建公共“全部”部门
     * @param list  部门列表
     */
    public void CreateBaseDept(ArrayList<Dept> list ) {
        // Inserting at the front shifts every existing department one place to the right.
        Dept dept = new Dept(baseDeptId, "全部", "");
        list.add(0, dept);
    }

    /*
        判断是否有多个根部门
     */
    public boolean hasTwoBas(ArrayList<Dept> deptList) {
        int i = 0;
        for (Dept d : deptList) {
            // A department counts as a root when its superior id is null, empty or baseDeptId. Two
            // departments with empty superior ids give a count of 2, so the method returns true.
            if (d.getSuperId() == null || d.getSuperId().length() == 0 || d.getSuperId().equals(baseDeptId)) {
                i++;
            }
        }
        if (i <= 1)
            return false;

        return true;
    }
}
