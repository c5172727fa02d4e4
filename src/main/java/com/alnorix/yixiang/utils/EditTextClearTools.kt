/*
 * Shows an icon next to an EditText only while the field has text, and clears the field when the
 * icon is tapped.
 */
package com.alnorix.yixiang.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

/**
 * 一键清除EditText内容
 */
object EditTextClearTools {
    /**
     * 给EditText设置监听事件
     */
    fun addClearListener(et: EditText, iv: ImageView) {
        // 为EditText设置监听事件，如果输入字段不为空，就让imageview显示出来
        et.addTextChangedListener(object : TextWatcher {


            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Runs after every change, including the clear done by the icon's click, so clearing
            // hides the icon again.
            override fun afterTextChanged(s: Editable) {
                // 输入字段转换成字符串
                val strPassword = "" + s

                // 如果长度不为0，则显示删除按钮
                if (s.isNotEmpty()) {
                    iv.visibility = View.VISIBLE
                } else {
                    // INVISIBLE keeps the icon's layout space, so the field does not shift when
                    // the icon appears or disappears.
                    iv.visibility = View.INVISIBLE             }

            }
        })

        iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // 清除信息
                et.setText("")
            }
        })
    }
}
