/*
 * Groups a main category with a list of child categories. The constructor starts an empty list
 * that addItem appends to. setItemClassify swaps in another list, which later addItem calls then
 * fill.
 */
package com.talrinex.jiyouce.vo;

import java.util.ArrayList;
import java.util.List;

public class ClassifyExpandVo {

	ClassifyVo mainClassify;
	List<ClassifyVo> itemClassify;

	public ClassifyExpandVo(ClassifyVo vo) {
		this.mainClassify = vo;
		itemClassify = new ArrayList<ClassifyVo>();
	}

	public void addItem(ClassifyVo vo) {
		itemClassify.add(vo);
	}

	public ClassifyVo getMainClassify() {
		return mainClassify;
	}

	public void setMainClassify(ClassifyVo mainClassify) {
		this.mainClassify = mainClassify;
	}

	public List<ClassifyVo> getItemClassify() {
		return itemClassify;
	}

	public void setItemClassify(List<ClassifyVo> itemClassify) {
		this.itemClassify = itemClassify;
	}
}
