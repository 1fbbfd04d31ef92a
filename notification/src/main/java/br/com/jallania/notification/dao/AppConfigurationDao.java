package br.com.jallania.notification.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class AppConfigurationDao {

    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    private static final String SELECT_CONFIGS = "SELECT config_key, value FROM app_config";
    
    public Map<String, Object> reloadConfigs() {
        
        List<Map<String, Object>> listMap =  jdbcTemplate.queryForList(SELECT_CONFIGS);
        Map<String, Object> configs = new HashMap<>();
        
        for(Map<String, Object> map : listMap){
            // A repeated config_key keeps the value from the last row returned. A null config_key
            // throws NullPointerException. Values keep whatever type the JDBC driver returned; a
            // row without a value is left out, as if the key were missing.
            if (map.get("value") != null) {
                configs.put(map.get("config_key").toString(), map.get("value"));
            }
        }
        
        return configs;
    }
}
