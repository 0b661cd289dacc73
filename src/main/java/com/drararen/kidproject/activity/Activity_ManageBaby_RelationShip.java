package com.drararen.kidproject.activity;

/**
 * 监护关系界面：与宝贝信息界面相同的带标题栏页面
 */
public class Activity_ManageBaby_RelationShip extends BabyInfoActivity {
}
