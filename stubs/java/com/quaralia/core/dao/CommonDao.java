// Stand-in for the platform framework's CommonDao: plain JDBC on one connection a dao.
package com.quaralia.core.dao;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.database.jdbc.config.SplitTableConfig;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommonDao implements ICommonDao
{
    private final Connection connection;

    private final String url;

    private CommonDao(DataSourceConfig config) {
        url = config.getUrl();
        try {
            connection = DriverManager.getConnection(url, config.getUser(), config.getPassword());
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static ICommonDao getInstance() {
        return new CommonDao(DataSourceConfig.fromSettings("db"));
    }

    public static ICommonDao getInstance(DataSourceConfig config) {
        return new CommonDao(config);
    }

    public static ICommonDao getInstance(SplitTableConfig config) {
        return new CommonDao(config.getDataSourceConfig());
    }

    @Override
    public <T> T find(String sql, Class<T> clazz, Object... args) {
        List<T> list = query(sql, clazz, 1, args);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> List<T> findList(String sql, Class<T> clazz, Object... args) {
        return query(sql, clazz, 0, args);
    }

    private <T> List<T> query(String sql, Class<T> clazz, int maxRows, Object... args) {
        List<T> result = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, args)) {
            statement.setMaxRows(maxRows);
            try (ResultSet rs = statement.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    if (BaseEntity.class.isAssignableFrom(clazz)) {
                        T row = clazz.newInstance();
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            ((BaseEntity) row).set(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                        }
                        result.add(row);
                    }
                    else {
                        result.add(rs.getObject(1, clazz));
                    }
                }
            }
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
        return result;
    }

    @Override
    public void insert(Object entity) {
        Entity table = entity.getClass().getAnnotation(Entity.class);
        List<String> columns = columns(entity, table, false);
        List<Object> values = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        for (String column : columns) {
            values.add(((Map<?, ?>) entity).get(column));
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        execute("insert into " + table.table() + " (" + String.join(",", columns) + ") values (" + marks + ")",
                values.toArray());
    }

    /**
     * Writes every key but the id and the ignored ones to the row whose id column holds the
     * entity's id.
     */
    @Override
    public void update(Object entity) {
        Entity table = entity.getClass().getAnnotation(Entity.class);
        List<Object> values = new ArrayList<>();
        StringBuilder sets = new StringBuilder();
        for (String column : columns(entity, table, true)) {
            values.add(((Map<?, ?>) entity).get(column));
            sets.append(sets.length() == 0 ? "" : ",").append(column).append("=?");
        }
        values.add(((Map<?, ?>) entity).get(table.id().toLowerCase()));
        execute("update " + table.table() + " set " + sets + " where " + table.id() + "=?", values.toArray());
    }

    private static List<String> columns(Object entity, Entity table, boolean withoutId) {
        List<String> columns = new ArrayList<>();
        for (Object key : ((Map<?, ?>) entity).keySet()) {
            String column = key.toString();
            boolean ignored = withoutId && column.equalsIgnoreCase(table.id());
            for (String field : table.ignore_field()) {
                ignored |= column.equalsIgnoreCase(field);
            }
            if (!ignored) {
                columns.add(column);
            }
        }
        return columns;
    }

    @Override
    public int execute(String sql, Object... args) {
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Turns ?1, ?2 into ? bound to that argument, and binds a plain ? to the next argument.
     */
    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        StringBuilder text = new StringBuilder();
        List<Object> bound = new ArrayList<>();
        List<Object> given = args == null ? new ArrayList<>() : Arrays.asList(args);
        int next = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            text.append(c);
            if (c != '?') {
                continue;
            }
            int end = i + 1;
            while (end < sql.length() && Character.isDigit(sql.charAt(end))) {
                end++;
            }
            bound.add(end > i + 1 ? given.get(Integer.parseInt(sql.substring(i + 1, end)) - 1) : given.get(next++));
            i = end - 1;
        }
        PreparedStatement statement = connection.prepareStatement(text.toString());
        for (int i = 0; i < bound.size(); i++) {
            Object value = bound.get(i);
            statement.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
        }
        return statement;
    }

    @Override
    public void beginTransaction() {
        try {
            connection.setAutoCommit(false);
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void commitTransaction() {
        try {
            connection.commit();
            connection.setAutoCommit(true);
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void rollBackTransaction() {
        try {
            connection.rollback();
            connection.setAutoCommit(true);
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        try {
            connection.close();
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public boolean isSqlserver() {
        return url.contains(":sqlserver:");
    }

    @Override
    public boolean isOracle() {
        return url.contains(":oracle:");
    }
}
