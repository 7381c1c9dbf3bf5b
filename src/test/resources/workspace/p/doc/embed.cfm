<style>
a.x { color: red; }
</style>
<p style="width: 1px">x</p>
<script>
function f(n) { return n; }
</script>
