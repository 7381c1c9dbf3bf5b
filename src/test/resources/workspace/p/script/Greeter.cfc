component {
	function greet(required string who) {
		var f = function(x) { return x; };
		try {
			return f(ucase(who));
		} catch (any e) {
			rethrow;
		}
	}
	function pick(a) {
		if (a) {
			return 1;
		} else {
			return 2;
		}
	}
}
