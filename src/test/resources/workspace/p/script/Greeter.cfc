component {
	function greet(required string who) {
		var f = function(x) { return x; };
		try {
			return f(ucase(who));
		} catch (any e) {
			rethrow;
		}
	}
}
