package com.talvafen;

/**
 * 分页数据实体
 */
public class PageInfo {

	/**
	 * Overwritten from each server response; compared with totalPage to decide on "load more".
	 */
	public int pageNo;//当前页数
	public int pageSize;//每页条数
	public int totalPage; //总页数
	public int totalRecords;//总条数
}
