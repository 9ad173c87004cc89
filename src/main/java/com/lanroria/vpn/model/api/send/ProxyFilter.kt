/*
 * Declares an empty class with no members or behaviour.
 */
package com.lanroria.vpn.model.api.send

class ProxyFilter
