/*
 * Helper routines for the address book. They turn HashMaps of Staff, Group and Dept into
 * ArrayLists, tag or check Staff by id, and order group members and group lists. Most list
 * builders reset the checked and selected flags on the Staff objects they copy. The map's own
 * objects therefore change as a side effect and share that state with every list built from them.
 * Self-exclusion uses the id from SSCApp.getInstance().getSelfId(). gerPartMember appends the
 * createStaff entry last in edit mode, and setMember and removeLast both leave out a list's final
 * element.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {
	/**
	 * Key in the map from getStaffMap for the list that leaves out the current user; LIST_HAS_SELF
	 * keys the list that keeps them.
	 */
	public final static String LIST = "list";
	public final static String LIST_HAS_SELF = "list_hasself";

	/**
	 * Builds a new Staff with a fixed id and name; gerPartMember appends it after the shown
	 * members when not in read mode.
	 */
	public Staff createStaff() {
		Staff s = new Staff();
		s.setId("123456");
		s.setName("添加");
		return s;
	}

	/**
	 * Returns a fresh one-element list on each call, holding a Dept built from fixed values.
	 */
	public static ArrayList<Dept> getDept() {
		ArrayList<Dept> list = new ArrayList<Dept>();
		// 测试
		Dept d = new Dept("1234", "Android 部门", "5678");
		list.add(d);
		return list;
	}

	/**
	 * Keeps the groups whose isDelete is false. The order follows HashMap iteration, not
	 * insertion, and every value must be non-null.
	 */
	public ArrayList<Group> getGroupList(HashMap<String, Group> groupMap) {
		ArrayList<Group> groupList = new ArrayList<Group>();
		Iterator<String> itor = groupMap.keySet().iterator();
		while (itor.hasNext()) {
			String key = itor.next();
			Group group = groupMap.get(key);
			if (!group.isDelete()) {
				groupList.add(group);
			}
		}
		return groupList;
	}
	/**
	 * Skips empty keys and the current user's key, then resets checked and selected on each kept
	 * Staff in place, so the map's objects are cleared too. Null values are dropped.
	 */
	public ArrayList<Staff> getStaffList(HashMap<String, Staff> staffMap) {
		ArrayList<Staff> staffList = new ArrayList<Staff>();
		Iterator<String> itor = staffMap.keySet().iterator();
		String selfId = SSCApp.getInstance().getSelfId();
		while (itor.hasNext()) {
			String key = itor.next();
			if(StringUtil.isEmpty(key)){
				continue ;
			}
			if(key.equals(selfId)){
				continue ;
			}
			Staff staff = staffMap.get(key);
			if (staff != null) {
				staff.setChecked(false);
				staff.setSelected(false);
				staffList.add(staff);
			}
		}
		return staffList;
	}
	
	/**
	 * One pass fills both lists with the same Staff objects, and the self entry goes only into the
	 * LIST_HAS_SELF list. Example: keys self, a and b give LIST [a, b] and LIST_HAS_SELF [self, a,
	 * b], in the order the HashMap iterates.
	 */
	public HashMap<String, ArrayList<Staff>> getStaffMap(HashMap<String, Staff> staffMap) {
		HashMap<String, ArrayList<Staff>> map = new HashMap<String, ArrayList<Staff>>();
		ArrayList<Staff> staffList = new ArrayList<Staff>();
		ArrayList<Staff> staffListHasSelf = new ArrayList<Staff>();
		Iterator<String> itor = staffMap.keySet().iterator();
		String selfId = SSCApp.getInstance().getSelfId();
		while (itor.hasNext()) {
			String key = itor.next();
			if(StringUtil.isEmpty(key)){
				continue ;
			}
			Staff staff = staffMap.get(key);
			if (staff != null) {
				staff.setChecked(false);
				staff.setSelected(false);
				if(key.equals(selfId)){
					staffListHasSelf.add(staff) ;
					continue ;
				}else{
					staffListHasSelf.add(staff) ;
					staffList.add(staff) ;
				}
			}
		}
		map.put(LIST, staffList) ;
		map.put(LIST_HAS_SELF, staffListHasSelf) ;
		return map;
	}
	
	/**
	 * Keeps non-self Staff whose deptid equals the id of any Dept in deptList. The inner loop
	 * breaks on the first match, so each staff is added at most once. Every value in staffMap and
	 * its deptid must be non-null, and flags are reset even for staff that are not kept.
	 */
	public ArrayList<Staff> getManageStaff(ArrayList<Dept> deptList , HashMap<String, Staff> staffMap) {
		ArrayList<Staff> staffList = new ArrayList<Staff>();
		Iterator<String> itor = staffMap.keySet().iterator();
		String selfId = SSCApp.getInstance().getSelfId();
		while (itor.hasNext()) {
			String key = itor.next();
			if(StringUtil.isEmpty(key)){
				continue ;
			}
			if(key.equals(selfId)){
				continue ;
			}
			Staff staff = staffMap.get(key);
			staff.setChecked(false);
			staff.setSelected(false);
			for(int i = 0 ; i<deptList.size();i++){
				Dept dept = deptList.get(i);
				if(staff.getDeptid().equals(dept.getId())){
					staffList.add(staff) ;
					break ;
				}
			}
		}
		return staffList;
	}
	/**
	 * Like getStaffList but keeps the current user; only empty keys and null values are skipped.
	 */
	public ArrayList<Staff> getStaffListHasSelf(HashMap<String, Staff> staffMap) {
		ArrayList<Staff> staffList = new ArrayList<Staff>();
		Iterator<String> itor = staffMap.keySet().iterator();
		SSCApp.getInstance().getSelfId();
		while (itor.hasNext()) {
			String key = itor.next();
			if(StringUtil.isEmpty(key)){
				continue ;
			}
			Staff staff = staffMap.get(key);
			if (staff != null) {
				staff.setChecked(false);
				staff.setSelected(false);
				staffList.add(staff);
			}
		}
		return staffList;
	}
	/**
	 * Unchecks each Dept in place while copying; values must be non-null.
	 */
	public ArrayList<Dept> getDeptList(HashMap<String, Dept> deptMap) {
		ArrayList<Dept> deptList = new ArrayList<Dept>();
		Iterator<String> itor = deptMap.keySet().iterator();
		while (itor.hasNext()) {
			String key = itor.next();
			Dept dept = deptMap.get(key);
			dept.setChecked(false);
			deptList.add(dept);
		}
		return deptList;
	}

	/**
	 * 找到部门列表中的基类，基类特征：SuperId=""
	 * 
	 * @param deptAllList
	 * @return 基类部门的id，找不到时为""
	 */
	public String getBaseId(ArrayList<Dept> deptAllList) {
		// Stays empty when no Dept has an empty superId; when several do, the first in list order
		// wins.
		String id = "";
		for (int j = 0; j < deptAllList.size(); j++) {
			Dept dept = deptAllList.get(j);
			if (dept.getSuperId().equals("")) {
				id = dept.getId();
				break;
			}
		}
		return id;
	}

	/**
	 * 根据成员id列表找到对应的staff，用于返显
	 * 
	 * @param staffIdlist
	 * @param staffMap
	 * @return
	 */
	public ArrayList<Staff> getMemberList(ArrayList<String> staffIdlist,
			HashMap<String, Staff> staffMap) {
		ArrayList<Staff> newList = new ArrayList<Staff>();
		for (int i = 0; i < staffIdlist.size(); i++) {
			String staffid = staffIdlist.get(i);
			// An id absent from the map adds null, so the result always has the size and order of
			// staffIdlist.
			newList.add(staffMap.get(staffid));
		}
		return newList;
	}

	/**
	 * 把成员列表的id放入jsonarray，不含列表最后一项
	 * 
	 * @param jsonarray
	 * @param memberlist
	 */
	public void setMember(JSONArray jsonarray, ArrayList<Staff> memberlist) {
		int size = memberlist.size();
		// Runs to size - 2, leaving out the last member: 3 members put the ids at 0 and 1; with 0
		// or 1 members nothing is added.
		for (int i = 0; i <= size - 2; i++) {
			Staff staff = memberlist.get(i);
			jsonarray.put(staff.getId());
		}
	}

	/**
	 * Appends creator only when no existing element equals it. An element whose read throws
	 * JSONException is logged and skipped, and the scan goes on.
	 */
	public void addCreator(JSONArray jsonarray, String creator) {
		boolean isAdd = true;
		for (int i = 0; i < jsonarray.length(); i++) {
			try {
				String id = (String) jsonarray.get(i);
				if (id.equals(creator)) {
					isAdd = false;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (isAdd) {
			jsonarray.put(creator);
		}
	}
   /**取成员列表中各staff的id
    * @param memberlist
    * @return
    */
    public ArrayList<String> getStaffIdList(ArrayList<Staff> memberlist){
	    ArrayList<String> staffIdlist = new ArrayList<String>();
	    for(int i=0;i<memberlist.size();i++){
	    	Staff s =  memberlist.get(i);
		    staffIdlist.add(s.getId());
	    }
		return staffIdlist;
	 }
    
	/**
	 * Inserts creator at index 0 only when no entry has the same id; the scan does not break, so
	 * it visits every entry.
	 */
	public void addCreator(Staff creator, ArrayList<Staff> list) {
		boolean isAdd = true;
		for (int i = 0; i < list.size(); i++) {
			Staff staff = list.get(i) ;
			if (staff.getId().equals(creator.getId())) {
				isAdd = false;
			}
		}
		if (isAdd) {
			list.add(0, creator);
		}
	}

	/**
	 * Sorts the group's own subStaff list in place with StaffSet.sort and returns that same
	 * object, which may be null or empty. Nothing is reordered when the creator id is empty.
	 */
	public ArrayList<Staff> getSubStaffsSort(Group group){
		ArrayList<Staff> subList = group.getSubStaff() ;
		String createId = group.getCreatorId() ;
		if(subList!=null&&subList.size()>0&&!StringUtil.isEmpty(createId)){
			StaffSet.sort(subList) ;
			this.setCreatorLocation(subList, createId);
		}
		return subList ;
	}
	
	  // 排好序的群成员要放置何创建者在其首位
	  public void setCreatorLocation(ArrayList<Staff> subList,String createId){
		  // Removing at i and re-inserting at 0 shifts the earlier entries up by one, so index i+1
		  // still holds the next unvisited item. Example: [A, B, C] with creator C becomes [C, A,
		  // B].
		  for (int i = 0; i < subList.size(); i++) {
				Staff staff = subList.get(i) ;
				if(staff != null){
					if(createId.equals(staff.getId())){
						subList.remove(i) ;
						subList.add(0, staff) ;
					}
				}	
		}
	}

	/**
	 * Sets selected on each listA entry whose id appears in listB. Only the first listA match per
	 * listB entry is marked, and no flag is ever cleared.
	 */
	public void setTag(ArrayList<Staff> listA, ArrayList<Staff> listB) {
		for (int i = 0; i < listB.size(); i++) {
			Staff staffB = listB.get(i);
			for (int j = 0; j < listA.size(); j++) {
				Staff staffA = listA.get(j);
				if (staffB.getId().equals(staffA.getId())) {
					staffA.setSelected(true);
					break;
				}
			}
		}

	}
	/**
	 * Marks only the first entry with s's id; a null s leaves the list unchanged.
	 */
	public void setTag(ArrayList<Staff> staffList, Staff s) {
		for (int i = 0; i < staffList.size(); i++) {
			if(s!=null&&s.getId().equals(staffList.get(i).getId())){
				staffList.get(i).setSelected(true);
				break ;
			}
		}
	}
	/**
	 * Same matching as setTag(listA, listB), but sets the checked flag instead of selected.
	 */
	public void setChecked(ArrayList<Staff> listA, ArrayList<Staff> listB) {
		for (int i = 0; i < listB.size(); i++) {
			Staff staffB = listB.get(i);
			for (int j = 0; j < listA.size(); j++) {
				Staff staffA = listA.get(j);
				if (staffB.getId().equals(staffA.getId())) {
					staffA.setChecked(true);
					break;
				}
			}
		}

	}

	/**
	 * 把与id相对应的staff中checked字段设置为isCheck checked表示打勾状态
	 * @param all
	 * @param id
	 * @param isCheck
	 */
	public void setChecked(ArrayList<Staff> all,String id ,boolean isCheck) {
		// An empty id is a no-op; otherwise only the first entry with that id is changed.
		if(StringUtil.isEmpty(id)){
			return ;
		}
		for (int i = 0; i < all.size(); i++) {
			if(id.equals(all.get(i).getId())){
				all.get(i).setChecked(isCheck);
				return ;
			}
		}
	}

	public ArrayList<Staff> removeLast(ArrayList<Staff> list) {
		ArrayList<Staff> commomList = new ArrayList<Staff>();
		// Copies all but the last entry into a new list. The input stays untouched, and an empty
		// input gives an empty list.
		for (int j = 0; j < list.size() - 1; j++) {
			commomList.add(list.get(j));
		}

		return commomList;
	}

	/**
	 * 重新排序群列表，不可用的群排在前面，可用的群排在后面，两部分各自排序
	 * 
	 * @param groups
	 */
	public void GroupSort(ArrayList<Group> groups) {
		ArrayList<Group> tem = new ArrayList<Group>();
		ArrayList<Group> other = new ArrayList<Group>();
		// Walks from the end so each remove(i) leaves the lower indexes valid. This empties groups
		// while splitting it into disabled (tem) and enabled (other) groups.
		for (int i = (groups.size() - 1); i >= 0; i--) {
			Group g = groups.get(i);
			if (!g.isEnable()) {
				tem.add(g);
			}else{
				other.add(g);
			}
			groups.remove(i);
		}
		if (tem.size() > 0) {
			// Each part is sorted by GroupSet.sort. Disabled groups then fill indexes 0 to
			// tem.size()-1 and enabled ones follow: 5 groups with 2 disabled put those at 0-1 and
			// the rest at 2-4.
			GroupSet.sort(tem);
			for (int k = 0; k < tem.size(); k++) {
				groups.add(k, tem.get(k));
			}
		}
		if(other.size()>0){
			GroupSet.sort(other);
			for(int q = 0 ; q<other.size();q++){
				Group s = other.get(q);
				groups.add(tem.size()+q, s) ;
			}
			
		}
	}

	/**
	 * Clears the checked flag of every entry.
	 */
	public static void setChecked(ArrayList<Staff> delMembers) {
		for (int i = 0; i < delMembers.size(); i++) {
			delMembers.get(i).setChecked(false);
		}
	}

	/**
	 * 群管理时仅仅显示部分成员
	 * 
	 * @param isRead
	 * @param oldPart
	 * @param delMembers
	 */
	public void gerPartMember(boolean isRead,ArrayList<Staff> oldPart, ArrayList<Staff> delMembers) {
		// Refills the caller's oldPart in place: read mode takes up to 4 members, otherwise up to
		// 3 plus the createStaff entry. Example: 6 members give 4 in read mode and 3 + 1
		// otherwise; 2 members give 2 or 2 + 1.
		oldPart.clear();
		int len = delMembers.size();
		if( isRead){
			if (len > 4) {
				for (int i = 0; i < 4; i++) {
					oldPart.add(delMembers.get(i));
				}
			} else {
				for (int i = 0; i < len; i++) {
					oldPart.add(delMembers.get(i));
				}
			}
		}else{
			if (len > 3) {
				for (int i = 0; i < 3; i++) {
					oldPart.add(delMembers.get(i));
				}
			} else {
				for (int i = 0; i < len; i++) {
					oldPart.add(delMembers.get(i));
				}
			}
			oldPart.add(createStaff());
		}
	}

}
