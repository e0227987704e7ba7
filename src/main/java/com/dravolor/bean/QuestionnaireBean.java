/*
 * Response model extending BaseBean that carries only integer counts, one per questionnaire
 * category plus an unread-message count.
 */
package com.dravolor.bean;

/**
 * [有多少份问卷调查BEAN]
 * 
 */
public class QuestionnaireBean extends BaseBean {
	private static final long serialVersionUID = -3170559947548367465L;

	public int paper_job; // 教育问卷数量
	public int paper_information; // 资讯问卷数量
	public int paper_retire; // 薪资调查数量
	public int wenjuan; // 问卷调查文档数量
	public int shujuxiang; //返回幸福中原数量消息提示
}
