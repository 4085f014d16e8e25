// Stand-in for the maker's sscore library.
package kr.co.sysavan.sscore

class SSLogger(val name: String) {
    companion object {
        fun getLogger(owner: () -> Unit) = SSLogger(owner.javaClass.name.substringBefore('$'))
    }
}
