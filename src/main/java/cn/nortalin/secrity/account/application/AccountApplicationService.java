/*
 * Finds a base_account row matching all column-value pairs of the given map.
 */
package cn.nortalin.secrity.account.application;

import cn.nortalin.secrity.account.domain.entity.BaseAccount;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class AccountApplicationService {

  @Autowired
  private JdbcTemplate jdbcTemplate;

  public BaseAccount getDateForLoginMode(Map<String, Object> paramMap) {
    // Each key becomes "key = ?", joined by and, so keys a and b give where a = ? and b = ?;
    // values bind in values() order, which matches keySet() order for the same unchanged map.
    String where = paramMap.keySet().stream().map(column -> column + " = ?").collect(Collectors.joining(" and "));
    List<BaseAccount> accounts = jdbcTemplate.query("select * from base_account where " + where,
        new BeanPropertyRowMapper<>(BaseAccount.class), paramMap.values().toArray());
    // No match gives null; among several matches the first is returned.
    return accounts.isEmpty() ? null : accounts.get(0);
  }
}
