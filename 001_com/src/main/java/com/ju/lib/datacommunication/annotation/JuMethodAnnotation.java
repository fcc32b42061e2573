/*
 * Declares a method annotation that carries a description plus optional parameter and
 * return-format text, both defaulting to empty. CLASS retention keeps it in class files but not
 * for runtime reflection.
 */
package com.ju.lib.datacommunication.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface JuMethodAnnotation {

    /**
     * 描述
     *
     * @return
     */
    String description();

    /**
     * 参数 格式名字：string ; 多参数逗号分隔
     *
     * @return
     */
    String parameters() default "";

    /**
     * 返回格式
     *
     * @return
     */
    String returnDes() default "";

}
