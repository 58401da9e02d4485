package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * Fields are package-private, so other packages use the Lombok accessors.
 */
@Data
public class CloudUserConfirmBean implements Serializable {
    String mobile; //手机号
    String personal;   //证件号码
    String position; //岗位
    String positionName;  //岗位名称

    String workType; //工作类别

    String address;   //通信地址

    String workPlace;   //工作所在地

    String email; //邮箱
}
