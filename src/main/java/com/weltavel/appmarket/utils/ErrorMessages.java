/*
 * Maps the eight-digit error codes returned by the server API to user-facing Chinese messages
 * through one static lookup. Callers pass the raw code string. A null or empty code yields a
 * generic retry message, a known code yields its fixed text, and any other value is returned
 * unchanged so the caller still has something to show.
 */
package com.weltavel.appmarket.utils;

import android.text.TextUtils;

/**
 * 接口错误信息编码
 */
public class ErrorMessages {
    /**
     * 调用接口返回错误信息
     */
    public static String getErrorMessage(String errcode) {
        // The guard must come before the switch because switching on a null String throws
        // NullPointerException. TextUtils.isEmpty treats both null and "" as empty, so both get
        // the generic "unknown error, please retry" text.
        if (TextUtils.isEmpty(errcode)) {
            return "出现未知异常，请稍后重试";
        }
        // Matching uses String.equals, so a code must be in the exact eight-character, zero-padded
        // form: "00000001" matches, but "1" or " 00000001" falls through to the final return. Case
        // order has no effect on the result, so listing 00000077 before 00000076 still works.
        switch (errcode) {
            // Codes 00000001 through 00000070 run in sequence, each returning a fixed message
            // about a parameter, database, client-permission, user, order or device-evaluation
            // failure.
            case "00000001":
                return "参数错误";
            case "00000002":
                return "数据库链接错误";
            case "00000003":
                return "已经存在相同用户数据";
            case "00000004":
                return "用户数据添加失败";
            case "00000005":
                return "缓存数据添加失败";
            case "00000006":
                return "验证码错误";
            case "00000007":
                return "更新缓存服务器过期时间失败";
            case "00000008":
                return "开放接口账户没有权限请求此接口";
            case "00000009":
                return "不存在的clientID，或者未从数据库中取得client信息";
            case "00000010":
                return "开放账户已经被禁用";
            case "00000011":
                return "数据加密失败";
            case "00000012":
                return "用户id不存在";
            case "00000013":
                return "订单添加失败";
            case "00000014":
                return "设备评估参数为空或者null";
            case "00000015":
                return "设备评估参数格式不正确";
            case "00000016":
                return "设备评估参数反序列化后为null";
            case "00000017":
                return "获取设备评估价格结果为null";
            case "00000018":
                return "没有取得指定的设备信息";
            case "00000019":
                return "未从数据库取得设备列表信息或者取得信息为null";
            case "00000020":
                return "未从索引库取得设备列表信息或者取得信息为null";
            case "00000021":
                return "未从数据库取得分类列表信息或者取得信息为null";
            case "00000022":
                return "未从索引库取得分类列表信息或者取得信息为null";
            case "00000023":
                return "未从数据库取得品牌列表信息或者取得信息为null";
            case "00000024":
                return "未从索引库取得品牌列表信息或者取得信息为null";
            case "00000025":
                return "修改订单状态失败";
            case "00000026":
                return "当前订单状态不允许修改为此状态";
            case "00000027":
                return "用户名错误";
            case "00000028":
                return "输入的订单状态错误";
            case "00000029":
                return "该订单不能执行该操作";
            case "00000030":
                return "未修改成功";
            case "00000031":
                return "未从数据库取得品牌详情信息或者取得信息为null";
            case "00000032":
                return "该产品未参与评估";
            case "00000033":
                return "用户名或密码错误";
            case "00000034":
                return "订单不存在或OrderNO和userID不符";
            case "00000035":
                return "该订单不能修改至该状态";
            case "00000036":
                return "暂无置顶通知";
            case "00000037":
                return "用户登录超时或者未登录";
            case "00000038":
                return "当前clientID无角色配置";
            case "00000039":
                return "当前clientID无权限访问当前API";
            case "00000040":
                return "当前clientID对应角色未配置权限";
            case "00000041":
                return "clientID已被锁定";
            case "00000042":
                return "clientID或者authKey错误";
            case "00000043":
                return "clientID错误";
            case "00000044":
                return "银行卡已删除或未验证";
            case "00000045":
                return "银行卡已存在";
            case "00000046":
                return "重复的请求";
            case "00000047":
                return "核验信息不一致";
            case "00000048":
                return "用户不存在";
            case "00000049":
                return "图片验证输入错误";
            case "00000050":
                return "该用户无权限请求此接口";
            case "00000051":
                return "authKey不能为空";
            case "00000052":
                return "用户已经被禁用";
            case "00000053":
                return "用户有未处理的订单";
            case "00000054":
                return "机型没有评估方案";
            case "00000055":
                return "当前用户无权限查看";
            case "00000056":
                return "推送失败";
            case "00000057":
                return "验证码输入错误或者验证码为空";
            case "00000058":
                return "新旧手机号相同，不能进行重复修改或者绑定";
            case "00000059":
                return "当前手机号已经被其它账号绑定";
            case "00000060":
                return "用户身份证号为空";
            case "00000061":
                return "银行卡信息为空或提现金额不正确";
            case "00000062":
                return "订单已被其它用户抢到";
            case "00000063":
                return "第三方获取数据失败";
            case "00000064":
                return "没有关注微信公众号";
            case "00000065":
                return "该订单不能生成二维码";
            case "00000066":
                return "订单已经超过有效期";
            case "00000067":
                return "获取门店信息失败";
            case "00000068":
                return "当前ClientID无合作伙伴";
            case "00000069":
                return "该订单已超时，无法获取二维码";
            case "00000070":
                return "用户信息不完整";
            case "00000077":
                return "缓存验证码过期";
            case "00000076":
                return "修改主键传参错误";
            // Unlike the other messages, this one contains an embedded \n, so it shows on two
            // lines wherever newlines are honoured. It tells the user that the phone number is
            // already registered and points them to customer service.
            case "00000078":
                // 此手机号已经在该平台被注册
                return "您输入的手机号已在示例平台注册\n如有疑问请联系客服 400-000-0000。";
            // Code 00000000 is matched like any other code and returns a "system busy, try again
            // later" message.
            case "00000000":
                return "系统繁忙，请稍后重试";
        }
        // Reached only when no case matched. Returning the raw code, for example "00000071", which
        // has no case, lets the caller display or log an unrecognised code instead of losing it.
        return errcode;
    }
}
