/*
 * Declares one callback that receives an integer code and a nullable value of any type.
 */
package app.api

/**
 * 这个是会话状态发生变化时回调函数
 * 参数：value代码code参数有关的数据或者对象
 */
interface ValueListener {
    fun onChange( code:Int,value:Any? )

}
