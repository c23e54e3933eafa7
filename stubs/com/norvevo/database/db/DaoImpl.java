// Stand-in for the vendor framework class, written for this project.
package com.norvevo.database.db;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.util.ClassUtils;

import com.norvevo.database.model.MethodParam;
import com.norvevo.database.model.Page;

/**
 * 通用 DAO, 基于 JDBC。查询按实体写法书写(from Act where fatherId=:fatherId),
 * 执行前改为表列写法: 实体 Act → 表 uct_act, 属性 fatherId → 列 father_id。
 */
public abstract class DaoImpl implements IDao {

	/** 引号串、参数(:name 或 : name)、标识符(可带 . ) */
	private static final Pattern TOKEN = Pattern
			.compile("'(?:[^']|'')*'|:\\s*([A-Za-z_]\\w*)|[A-Za-z_][\\w.]*");
	private static final Pattern CAMEL = Pattern.compile("[a-z][a-z0-9]*(?:[A-Z][a-z0-9]*)+");
	private static final Pattern ORDER_BY = Pattern.compile("(?i)\\border\\s+by\\b");

	private NamedParameterJdbcTemplate jdbc;

	public void setDataSource(DataSource dataSource) {
		this.jdbc = new NamedParameterJdbcTemplate(dataSource);
	}

	public abstract String getSql(int sId);

	public void initSystemCache() {
	}

	public boolean insert(MethodParam param) {
		Object obj = param.getVaule();
		Map<String, Object> cols = columns(obj);
		String names = String.join(",", cols.keySet());
		String sql = "insert into " + table(obj.getClass()) + " (" + names + ") values (:"
				+ names.replace(",", ",:") + ")";
		return jdbc.update(sql, cols) > 0;
	}

	public boolean edit(MethodParam param) {
		Object obj = param.getVaule();
		Map<String, Object> cols = columns(obj);
		String idCol = snake(idProperty(obj.getClass()));
		StringBuilder set = new StringBuilder();
		for (String c : cols.keySet()) {
			set.append(set.length() == 0 ? "" : ",").append(c).append("=:").append(c);
		}
		String sql = "update " + table(obj.getClass()) + " set " + set + " where " + idCol + "=:" + idCol;
		return jdbc.update(sql, cols) > 0;
	}

	public boolean delete(MethodParam param) {
		if (!isBlank(param.getSqlStr())) {
			jdbc.update(translate(param.getSqlStr()), values(param));
			return true;
		}
		Class<?> cls = entityClass(param);
		String idCol = snake(idProperty(cls));
		String sql = "delete from " + table(cls) + " where " + idCol + "=:id";
		return jdbc.update(sql, new MapSqlParameterSource("id", param.getInfoId())) > 0;
	}

	public Object selectById(MethodParam param) {
		Class<?> cls = entityClass(param);
		String sql = "select * from " + table(cls) + " where " + snake(idProperty(cls)) + "=:id";
		List list = query(sql, new MapSqlParameterSource("id", param.getInfoId()), cls);
		return list.isEmpty() ? null : list.get(0);
	}

	public Object selectSingle(MethodParam param) {
		List list = select(param);
		return list.isEmpty() ? null : list.get(0);
	}

	public List select(MethodParam param) {
		return query(selectSql(param, true), values(param), entityClass(param));
	}

	public long count(MethodParam param) {
		String sql = selectSql(param, false);
		if (!sql.toLowerCase().startsWith("select count(")) {
			sql = "select count(*) from (" + sql + ") t_count";
		}
		Number n = jdbc.queryForObject(sql, values(param), Number.class);
		return n == null ? 0 : n.longValue();
	}

	/** pageIndex 从 1 开始, pageSize<=0 时取全部 */
	public Page pageSelect(MethodParam param) {
		Page page = new Page();
		page.setCount(count(param));
		String sql = selectSql(param, true);
		int size = param.getPageSize();
		if (size > 0) {
			sql += " limit " + size + " offset " + (long) (Math.max(param.getPageIndex(), 1) - 1) * size;
		}
		page.setPageObjects(query(sql, values(param), entityClass(param)));
		return page;
	}

	/** 组装查询语句: 无语句时按实体(及 vaule 中的非空属性)查询; 语句中无 order by 时附加 orderby */
	private String selectSql(MethodParam param, boolean ordered) {
		String sql = param.getSqlStr();
		if (isBlank(sql)) {
			sql = "from " + table(entityClass(param));
			if (param.getVaule() != null) {
				String where = "";
				for (String c : columns(param.getVaule()).keySet()) {
					where += (where.length() == 0 ? " where " : " and ") + c + "=:" + c;
				}
				sql += where;
			}
		}
		sql = translate(sql);
		String order = param.getOrderby();
		if (ordered && !isBlank(order) && !ORDER_BY.matcher(sql).find()) {
			sql += " order by " + translate(order.trim().replaceFirst("(?i)^order\\s+by\\s+", ""));
		}
		return sql;
	}

	/** 实体写法 → 表列写法 */
	private String translate(String hql) {
		String s = hql.trim();
		if (s.toLowerCase().startsWith("from ")) {
			s = "select * " + s;
		}
		s = s.replaceFirst("(?i)^delete\\s+(?!from\\s)", "delete from ");
		Matcher m = TOKEN.matcher(s);
		StringBuffer sb = new StringBuffer();
		String prev = "";
		while (m.find()) {
			String t = m.group();
			if (t.startsWith("'")) {
				// 原样保留
			} else if (m.group(1) != null) {
				t = ":" + m.group(1);
			} else {
				if (prev.matches("from|join|update|into|delete") && t.matches("([\\w]+\\.)*[A-Z][A-Za-z0-9]*")) {
					t = "uct_" + snake(t.substring(t.lastIndexOf('.') + 1));
				} else {
					String[] parts = t.split("\\.", -1);
					for (int i = 0; i < parts.length; i++) {
						if (CAMEL.matcher(parts[i]).matches()) {
							parts[i] = snake(parts[i]);
						}
					}
					t = String.join(".", parts);
				}
				prev = m.group().toLowerCase();
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(t));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** 参数 */
	private MapSqlParameterSource values(MethodParam param) {
		MapSqlParameterSource src = new MapSqlParameterSource();
		for (Map.Entry<String, Object> e : param.getParams().entrySet()) {
			src.addValue(e.getKey(), e.getValue());
		}
		if (param.getVaule() != null && isBlank(param.getSqlStr())) {
			src.addValues(columns(param.getVaule()));
		}
		return src;
	}

	/** select * 及各列都是实体属性的多列结果转成实体; 其它查询单列取值, 多列取 Map(键为属性名) */
	private List query(String sql, MapSqlParameterSource values, Class<?> cls) {
		List<Map<String, Object>> rows = jdbc.queryForList(sql, values);
		// 结果的列对所有行相同, 按第一行决定是否转成实体
		boolean toBean = cls != null && !rows.isEmpty() && (sql.toLowerCase().startsWith("select * ")
				|| rows.get(0).size() > 1 && rows.get(0).keySet().stream().allMatch(k -> writable(cls, camel(k))));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			if (toBean) {
				Object obj = BeanUtils.instantiateClass(cls);
				BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(obj);
				for (Map.Entry<String, Object> e : row.entrySet()) {
					String prop = camel(e.getKey());
					if (e.getValue() != null && bw.isWritableProperty(prop)) {
						bw.setPropertyValue(prop, e.getValue());
					}
				}
				list.add(obj);
			} else if (row.size() == 1) {
				list.add(row.values().iterator().next());
			} else {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> e : row.entrySet()) {
					map.put(camel(e.getKey()), e.getValue());
				}
				list.add(map);
			}
		}
		return list;
	}

	private static boolean writable(Class<?> cls, String prop) {
		PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(cls, prop);
		return pd != null && pd.getWriteMethod() != null;
	}

	/** 实体的非空属性, 键为列名 */
	private Map<String, Object> columns(Object obj) {
		Map<String, Object> cols = new LinkedHashMap<String, Object>();
		BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(obj);
		for (PropertyDescriptor pd : bw.getPropertyDescriptors()) {
			if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
				Object v = bw.getPropertyValue(pd.getName());
				if (v != null) {
					cols.put(snake(pd.getName()), v);
				}
			}
		}
		return cols;
	}

	/** 主键属性: <实体名>Id, 否则第一个以 Id 结尾的字段(含父类) */
	private String idProperty(Class<?> cls) {
		String name = cls.getSimpleName();
		String id = Character.toLowerCase(name.charAt(0)) + name.substring(1) + "Id";
		if (BeanUtils.getPropertyDescriptor(cls, id) != null) {
			return id;
		}
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().endsWith("Id")) {
					return f.getName();
				}
			}
		}
		throw new IllegalArgumentException("no id property in " + cls.getName());
	}

	private Class<?> entityClass(MethodParam param) {
		try {
			return ClassUtils.forName(param.getEntityName(), null);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("unknown entity " + param.getEntityName(), e);
		}
	}

	private static String table(Class<?> cls) {
		return "uct_" + snake(cls.getSimpleName());
	}

	private static String snake(String name) {
		return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}

	private static String camel(String column) {
		Matcher m = Pattern.compile("_([a-z0-9])").matcher(column.toLowerCase());
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, m.group(1).toUpperCase());
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
