-- Seed rows for a first start (safe to run on every start).
-- Super user admin (uct_supper_user), password admin123 (user_pass = lower-case md5).
merge into uct_user (user_id, user_ename, user_cname, user_pass, user_status, del_status, sys_ename, create_user, create_time, update_count)
	key(user_id)
	values ('5f2b9c1e8a4d4e7b9c3a6d1f0e2b7a41', 'admin', '超级管理员', '0192023a7bbd73250516f069df18b500', 1, '1', 'uct', 'admin', 1704067200000, 0);
