package app.render

/**
 * The outcome of one PageRenderer.render call: the page written (null when none was), the error
 * that stopped it, and whether the text had already been drawn to its end.
 */
data class RenderResult(val page: String?, val error: Exception?, val isLast: Boolean)
