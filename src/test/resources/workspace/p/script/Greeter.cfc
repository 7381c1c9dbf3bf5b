component {
	function greet(required string who) {
		var f = function(x) { return x; };
		return f(who);
	}
}
