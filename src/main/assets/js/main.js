// Game entry script: the engine runs this file, then calls startRun(width, height).
function startRun(width, height) {
}
