package com.lanroria.vpn.model.api.recieve

/**
 * Gson model. The property names must match the JSON keys exactly, so renaming one silently leaves
 * it at its default.
 */
class Proxy {

    var IsDelete : Boolean = false
    var CreateDate : String? = null
    var Id : Int = 0//the id of server
    var Location : String? = null//the location of server
    var ProxyOrder : Int = 0
    var IsActive : Boolean = false
    var Speed : String? = null//speed of server
    var Name : String? = null//name of server
    var Url : String? = null//url of server
}
