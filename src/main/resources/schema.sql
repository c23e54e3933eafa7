-- H2 schema: one table per entity (table uct_ + snake_case(entity), column snake_case(property))

create table if not exists uct_act (
	act_id varchar(64) primary key,
	father_id varchar(64),
	sys_ename varchar(500),
	act_ename varchar(500),
	act_cname varchar(500),
	full_ename varchar(500),
	full_cname varchar(500),
	act_type varchar(500),
	act_url varchar(2000),
	act_remark varchar(500),
	act_status int,
	sub_count int default 0,
	order_num int default 0,
	create_user varchar(500),
	create_time bigint,
	update_user varchar(500),
	update_time bigint,
	update_count int
);

create table if not exists uct_act_give (
	give_id varchar(64) primary key,
	act_id varchar(64),
	role_id varchar(64),
	role_ename varchar(500),
	give_type varchar(500),
	sys_ename varchar(500),
	act_full_ename varchar(500),
	user_id varchar(64),
	user_ename varchar(500),
	tmp_flag varchar(500),
	give_remark varchar(500),
	invalid_time bigint,
	create_user varchar(500),
	create_time bigint
);

create table if not exists uct_data_right (
	data_id varchar(64) primary key,
	user_id varchar(64),
	user_ename varchar(500),
	data_name varchar(500),
	data_key varchar(500),
	data_value varchar(500),
	data_remark varchar(500),
	create_user varchar(500),
	create_time bigint
);

create table if not exists uct_dept (
	dept_id varchar(64) primary key,
	org_id varchar(64),
	org_ename varchar(500),
	father_id varchar(64),
	dept_ename varchar(500),
	dept_cname varchar(500),
	dept_code varchar(500),
	full_ename varchar(500),
	full_cname varchar(500),
	dept_remark varchar(500),
	dept_status int,
	sys_ename varchar(500),
	sub_count int default 0,
	create_user varchar(500),
	create_time bigint,
	update_user varchar(500),
	update_time bigint,
	update_count int
);

create table if not exists uct_lock (
	lock_id varchar(64) primary key,
	lock_ename varchar(500),
	lock_cname varchar(500),
	lock_path varchar(500),
	lock_type varchar(500),
	lock_status varchar(500),
	lock_remark varchar(500),
	act_id varchar(64),
	act_full_ename varchar(500),
	sys_id varchar(64),
	sys_ename varchar(500),
	sys_cname varchar(500),
	order_num int default 0,
	create_user varchar(500),
	create_time bigint,
	update_user varchar(500),
	update_time bigint
);

create table if not exists uct_org (
	org_id varchar(64) primary key,
	father_id varchar(64),
	org_ename varchar(500),
	org_cname varchar(500),
	full_ename varchar(500),
	full_cname varchar(500),
	org_code varchar(500),
	org_domain varchar(500),
	boss varchar(500),
	org_type varchar(500),
	org_reg_money varchar(500),
	org_scope varchar(500),
	homepage varchar(500),
	link_man varchar(500),
	phone varchar(500),
	fax varchar(500),
	mobile varchar(500),
	email varchar(500),
	province varchar(500),
	city varchar(500),
	address varchar(500),
	post_code varchar(500),
	org_remark varchar(500),
	org_status int,
	sys_ename varchar(500),
	sub_count int default 0,
	reg_time bigint,
	create_user varchar(500),
	create_time bigint,
	update_user varchar(500),
	update_time bigint,
	update_count int
);

create table if not exists uct_role (
	role_id varchar(64) primary key,
	role_ename varchar(500),
	role_cname varchar(500),
	role_remark varchar(500),
	role_status int,
	del_status varchar(500),
	sys_ename varchar(500),
	create_user varchar(500),
	create_time bigint,
	update_user varchar(500),
	update_time bigint,
	update_count int
);

create table if not exists uct_role_give (
	give_id varchar(64) primary key,
	role_id varchar(64),
	role_ename varchar(500),
	user_id varchar(64),
	user_ename varchar(500),
	sys_ename varchar(500),
	give_status int,
	give_remark varchar(500),
	tmp_flag varchar(500),
	create_user varchar(500),
	create_time bigint,
	update_user varchar(500)
);

create table if not exists uct_role_org (
	role_org_id varchar(64) primary key,
	role_id varchar(64),
	org_id varchar(64)
);

create table if not exists uct_sys (
	sys_id varchar(64) primary key,
	sys_ename varchar(500),
	sys_cname varchar(500),
	sys_pass varchar(500),
	check_ip varchar(500),
	allow_iplist varchar(2000),
	sys_remark varchar(500),
	sys_status int,
	del_status varchar(500),
	org_id varchar(64),
	order_num int default 0,
	create_user varchar(500),
	create_time bigint,
	update_user varchar(500),
	update_time bigint
);

create table if not exists uct_user (
	user_id varchar(64) primary key,
	user_ename varchar(500),
	user_cname varchar(500),
	user_pass varchar(500),
	user_status int,
	del_status varchar(500),
	sys_ename varchar(500),
	org_id varchar(64),
	org_ename varchar(500),
	dept_id varchar(64),
	dept_name varchar(500),
	app_uid varchar(500),
	app_uname varchar(500),
	user_type varchar(500),
	usb_key varchar(500),
	province varchar(500),
	city varchar(500),
	address varchar(500),
	company varchar(500),
	position varchar(500),
	user_title varchar(500),
	spec_field varchar(500),
	graduate varchar(500),
	school varchar(500),
	education varchar(500),
	birthday varchar(500),
	user_sex varchar(500),
	card_type varchar(500),
	card_num varchar(500),
	email varchar(500),
	phone varchar(500),
	mobile varchar(500),
	fax varchar(500),
	user_remark varchar(500),
	bjca_userid varchar(500),
	customer_type varchar(500),
	cert_type varchar(500),
	cert_no varchar(500),
	audit_status varchar(500),
	audit_text varchar(500),
	pic_url varchar(500),
	reg_source varchar(500),
	reg_ip varchar(500),
	create_user varchar(500),
	create_time bigint,
	update_time bigint,
	update_count int
);

-- 已删除用户的备份, 列同 uct_user
create table if not exists uct_user_back as select * from uct_user with no data;

create table if not exists uct_act_ius (
	act_id varchar(64),
	ius_id varchar(64)
);
