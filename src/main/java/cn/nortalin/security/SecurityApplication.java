/*
 * Starts the Spring Boot program, scanning components under cn.nortalin, which holds the dingtalk
 * and secrity packages, and com.goldgov.nortalin.
 */
package cn.nortalin.security;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = {"cn.nortalin", "com.goldgov.nortalin"})
public class SecurityApplication {

  public static void main(String[] args) {
    SpringApplication.run(SecurityApplication.class, args);
  }
}
